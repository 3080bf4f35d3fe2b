/*
 * Declares the Room database over three entity types and hands out one process-wide instance,
 * built the first time it is asked for. Callers reach the three DAOs through the abstract
 * accessors, which the concrete subclass supplies.
 */
package com.zendemex.library.storage.room;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.cache.db.GlobalDataDao;
import app.cache.db.GlobalDataEntity;
import app.cache.db.UserLocalDataDao;
import app.cache.db.UserLocalDataEntity;
import app.cache.db.UserSessionDao;
import app.cache.db.UserSessionDataEntity;

/**
 * The app's storage database: global key-values, user local data and user session data.
 * Room builds StorageDataBase_Impl (hand-written, no annotation processor in this build).
 */
@Database(entities = {GlobalDataEntity.class, UserLocalDataEntity.class, UserSessionDataEntity.class},
        version = 1, exportSchema = false)
public abstract class StorageDataBase extends RoomDatabase {
    private static final String NAME = "fwz_storage.db";
    private static volatile StorageDataBase instance;

    public static StorageDataBase getInstance(Context context) {
        // Double-checked locking: the volatile field lets the unlocked check see a fully built
        // instance, and the second check inside the lock stops two threads from each building one.
        if (instance == null) {
            synchronized (StorageDataBase.class) {
                if (instance == null) {
                    // The static instance keeps the application context, not a passed Activity.
                    // Destructive fallback drops and recreates the tables when no migration path
                    // exists, so stored data is lost instead of the open failing.
                    instance = Room.databaseBuilder(context.getApplicationContext(), StorageDataBase.class, NAME)
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        return instance;
    }

    public abstract GlobalDataDao globalDataDao();

    public abstract UserLocalDataDao userLocalDataDao();

    public abstract UserSessionDao userSessionDao();
}

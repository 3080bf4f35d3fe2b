// Hand-written in the shape of Room 2.6.1's generated database class (no annotation processor in the build).
package com.zendemex.library.storage.room;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.cache.db.GlobalDataDao;
import app.cache.db.GlobalLocalCacheDaoImpl;
import app.cache.db.GlobalSessionCacheDaoImpl;
import app.cache.db.KeyValueCacheDaoImpl;
import app.cache.db.UserLocalDataDao;
import app.cache.db.UserSessionDao;

@SuppressWarnings({"unchecked", "deprecation"})
public final class StorageDataBase_Impl extends StorageDataBase {
    // These three tables are created, dropped, cleared and tracked for invalidation; keep the list
    // in step with the CREATE statements in createAllTables.
    private static final String[] TABLES = {"fwz_key_value_cache", "fwz_global_local_cache", "fwz_global_session_cache"};
    // Written to room_master_table when the database is created and passed to RoomOpenHelper as
    // both identity hashes, which compares it with the stored value on each later open.
    private static final String IDENTITY = "5f1c2a7e0b9d4c3e8a6f1b2d3c4e5f60";

    // Each DAO is created lazily, once per database object, by the accessors below; volatile lets
    // the unlocked read in each accessor see a fully built DAO.
    private volatile GlobalDataDao globalDataDao;
    private volatile UserLocalDataDao userLocalDataDao;
    private volatile UserSessionDao userSessionDao;

    @Override
    @NonNull
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration config) {
        // Delegate version 1 must match the @Database version, because RoomOpenHelper compares it
        // with the file's version to decide whether to create, migrate or just open.
        SupportSQLiteOpenHelper.Callback callback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(@NonNull SupportSQLiteDatabase db) {
                // IF NOT EXISTS makes a repeated create harmless. id autoincrements, and
                // update_time and is_session are NOT NULL, so every insert must supply them.
                db.execSQL("CREATE TABLE IF NOT EXISTS `fwz_key_value_cache` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `key` TEXT, `value` TEXT, `is_session` INTEGER NOT NULL, `update_time` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `fwz_global_local_cache` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `key` TEXT, `host` TEXT, `value` TEXT, `scope` TEXT, `uid` TEXT, `update_time` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `fwz_global_session_cache` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `key` TEXT, `host` TEXT, `value` TEXT, `scope` TEXT, `update_time` INTEGER NOT NULL)");
                // room_master_table holds a single row, id 42, whose identity_hash RoomOpenHelper
                // reads back on open.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY + "')");
            }

            @Override
            public void dropAllTables(@NonNull SupportSQLiteDatabase db) {
                // Drops only the tables listed in TABLES; destructive migration calls this before
                // createAllTables runs again.
                for (String table : TABLES) {
                    db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
                }
            }

            @Override
            public void onCreate(@NonNull SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(@NonNull SupportSQLiteDatabase db) {
                // Keeping the open handle and starting the invalidation tracker here lets observed
                // queries learn of writes to the tracked tables.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }

            @Override
            public void onPreMigrate(@NonNull SupportSQLiteDatabase db) {
            }

            @Override
            public void onPostMigrate(@NonNull SupportSQLiteDatabase db) {
            }

            @Override
            @NonNull
            public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull SupportSQLiteDatabase db) {
                // The tables are the ones createAllTables makes; the identity hash guards their version.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY, IDENTITY);
        // The open helper uses the configuration's context and file name, with the RoomOpenHelper
        // above as its callback, so creation, upgrade and open all pass through the delegate.
        SupportSQLiteOpenHelper.Configuration sqliteConfig = SupportSQLiteOpenHelper.Configuration
                .builder(config.context).name(config.name).callback(callback).build();
        return config.sqliteOpenHelperFactory.create(sqliteConfig);
    }

    @Override
    @NonNull
    protected InvalidationTracker createInvalidationTracker() {
        // The shadow-table and view maps are empty, so only the tables in TABLES are tracked.
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), TABLES);
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread. Every table is emptied inside one transaction, so a failure
        // part way through leaves all rows in place.
        super.assertNotMainThread();
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            for (String table : TABLES) {
                db.execSQL("DELETE FROM `" + table + "`");
            }
            super.setTransactionSuccessful();
        } finally {
            // endTransaction in finally commits only when setTransactionSuccessful was reached;
            // otherwise it rolls back.
            super.endTransaction();
        }
    }

    @Override
    @NonNull
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Maps each DAO interface to the converter types its implementation reports, which Room
        // checks against the converters given to the builder.
        Map<Class<?>, List<Class<?>>> map = new HashMap<>();
        map.put(GlobalDataDao.class, KeyValueCacheDaoImpl.getRequiredTypes());
        map.put(UserLocalDataDao.class, GlobalLocalCacheDaoImpl.getRequiredTypes());
        map.put(UserSessionDao.class, GlobalSessionCacheDaoImpl.getRequiredTypes());
        return map;
    }

    @Override
    @NonNull
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // No auto-migrations are declared, so version changes are left to the builder's settings.
        return new HashSet<>();
    }

    @Override
    @NonNull
    public List<Migration> getAutoMigrations(@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        return new ArrayList<>();
    }

    @Override
    public GlobalDataDao globalDataDao() {
        // Double-checked creation under the database's own lock builds each DAO at most once, even
        // when several threads ask for it first.
        if (globalDataDao == null) {
            synchronized (this) {
                if (globalDataDao == null) {
                    globalDataDao = new KeyValueCacheDaoImpl(this);
                }
            }
        }
        return globalDataDao;
    }

    @Override
    public UserLocalDataDao userLocalDataDao() {
        if (userLocalDataDao == null) {
            synchronized (this) {
                if (userLocalDataDao == null) {
                    userLocalDataDao = new GlobalLocalCacheDaoImpl(this);
                }
            }
        }
        return userLocalDataDao;
    }

    @Override
    public UserSessionDao userSessionDao() {
        if (userSessionDao == null) {
            synchronized (this) {
                if (userSessionDao == null) {
                    userSessionDao = new GlobalSessionCacheDaoImpl(this);
                }
            }
        }
        return userSessionDao;
    }
}

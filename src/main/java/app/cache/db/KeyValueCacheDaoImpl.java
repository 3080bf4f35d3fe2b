/*
 * Manages the fwz_key_value_cache table, where each row holds a key, a value, an integer
 * is_session flag and an update time, so one key can be read separately as session or non-session
 * data. Each public method wraps its SQL in a Callable passed to CoroutinesRoom.execute, which
 * resumes the caller's Continuation with the outcome. save inserts through a prebuilt adapter,
 * clear runs the shared statement that deletes flagged session rows, and find reads at most one
 * row for a key and flag, freeing its pooled query once the cursor is closed.
 */
package app.cache.db;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.CoroutinesRoom;
import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * All statements below are created against the one RoomDatabase passed to the constructor.
 */
@SuppressWarnings("unchecked")
public final class KeyValueCacheDaoImpl implements GlobalDataDao {
  private final RoomDatabase __db;
  /**
   * INSERT OR REPLACE over five columns; a row colliding on a unique or primary-key column is
   * replaced rather than rejected.
   */
  private final EntityInsertionAdapter<GlobalDataEntity> __insertionAdapterOfGlobalDataEntity;

  /**
   * id is bound as a SET value and again as the WHERE match, so the update targets the entity's
   * current id.
   */
  private final EntityDeletionOrUpdateAdapter<GlobalDataEntity> __updateAdapterOfGlobalDataEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * These delete statements split rows by is_session: 1 selects session rows and 0 the others,
   * optionally narrowed by key.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteSession;

  private final SharedSQLiteStatement __preparedStmtOfDeleteSessionByKey;

  private final SharedSQLiteStatement __preparedStmtOfDeleteNonSession;

  private final SharedSQLiteStatement __preparedStmtOfDeleteNonSessionByKey;

  public KeyValueCacheDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGlobalDataEntity = new EntityInsertionAdapter<GlobalDataEntity>(__db) {
      @Override
      public String createQuery() {
        // Placeholders run id 1, key 2, value 3, is_session 4, update_time 5.
        return "INSERT OR REPLACE INTO `fwz_key_value_cache` (`id`,`key`,`value`,`is_session`,`update_time`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GlobalDataEntity value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getKey() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getKey());
        }
        if (value.getValue() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getValue());
        }
        // The session flag and update_time are bound straight from the getters with no null
        // branch; the delete statements compare the stored flag against 1 and 0.
        stmt.bindLong(4, value.getSession());
        stmt.bindLong(5, value.getUpdateTime());
      }
    };
    this.__updateAdapterOfGlobalDataEntity = new EntityDeletionOrUpdateAdapter<GlobalDataEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `fwz_key_value_cache` SET `id` = ?,`key` = ?,`value` = ?,`is_session` = ?,`update_time` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GlobalDataEntity value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getKey() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getKey());
        }
        if (value.getValue() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getValue());
        }
        stmt.bindLong(4, value.getSession());
        stmt.bindLong(5, value.getUpdateTime());
        // Position 6 is the WHERE id; a null id there matches no row.
        if (value.getId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM fwz_key_value_cache";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteSession = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM fwz_key_value_cache WHERE is_session = 1";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteSessionByKey = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE  FROM fwz_key_value_cache WHERE `key` =? AND is_session = 1";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteNonSession = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM fwz_key_value_cache WHERE is_session = 0";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteNonSessionByKey = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE  FROM fwz_key_value_cache WHERE `key` =? AND is_session = 0";
        return _query;
      }
    };
  }

  /**
   * Empty list: this DAO declares no extra types.
   */
  public static List<Class<?>> getRequiredTypes() {
    return Collections.emptyList();
  }

  @Override
  public Object save(final GlobalDataEntity dataEntity,
      final Continuation<? super Unit> continuation) {
    // Runs inside a write transaction. The change is kept only if setTransactionSuccessful() is reached before endTransaction() ends
    // the transaction.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfGlobalDataEntity.insert(dataEntity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object clear(final Continuation<? super Unit> continuation) {
    // The work runs as a transactional write, and the callable also wraps the delete in its own
    // transaction.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // This is the is_session = 1 statement, so clear removes only session rows and rows with
        // is_session 0 stay; with rows (k1, 1) and (k2, 0), only k1 is deleted.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSession.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // Ending the transaction before releasing the statement keeps it held until the write is
          // finished, and finally makes both run even if the delete fails.
          __db.endTransaction();
          __preparedStmtOfDeleteSession.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object find(final String key, final int isSessionData,
      final Continuation<? super GlobalDataEntity> continuation) {
    // LIMIT 1 returns at most one row; since is_session is part of the filter, find("k", 1) and
    // find("k", 0) read different rows for the same key.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM fwz_key_value_cache WHERE `key` =? AND is_session =? LIMIT 1", 2);
    // A null key binds NULL, and `key` = NULL is never true, so the lookup returns null.
    if (key == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, key);
    }
    // The int flag is bound as a long; a flag value that no row carries matches nothing and yields
    // null.
    _statement.bindLong(2, isSessionData);
    // Handed to CoroutinesRoom.execute, which can signal it when the calling coroutine is
    // cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<GlobalDataEntity>() {
      @Override
      public GlobalDataEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indices are fetched by name before reading; getColumnIndexOrThrow throws if a column
          // is absent.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
          final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
          final int _cursorIndexOfSession = CursorUtil.getColumnIndexOrThrow(_cursor, "is_session");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
          final GlobalDataEntity _result;
          // An empty cursor means no row has this key and flag, and null is returned.
          if(_cursor.moveToFirst()) {
            _result = new GlobalDataEntity();
            // id stays null when the column is NULL and is otherwise read with getInt.
            final Integer _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            _result.setId(_tmpId);
            final String _tmpKey;
            if (_cursor.isNull(_cursorIndexOfKey)) {
              _tmpKey = null;
            } else {
              _tmpKey = _cursor.getString(_cursorIndexOfKey);
            }
            _result.setKey(_tmpKey);
            final String _tmpValue;
            if (_cursor.isNull(_cursorIndexOfValue)) {
              _tmpValue = null;
            } else {
              _tmpValue = _cursor.getString(_cursorIndexOfValue);
            }
            _result.setValue(_tmpValue);
            final int _tmpSession;
            // is_session and update_time are read with getInt and getLong and no isNull check,
            // mirroring how save binds them without one.
            _tmpSession = _cursor.getInt(_cursorIndexOfSession);
            _result.setSession(_tmpSession);
            final long _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            _result.setUpdateTime(_tmpUpdateTime);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed and the pooled query released in finally, so both are freed
          // whether the mapping succeeds or throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }
}

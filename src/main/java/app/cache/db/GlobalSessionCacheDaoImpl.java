/*
 * Keeps rows of the fwz_global_session_cache table, each with a key, host, value, scope and update
 * time, and looks them up by key and host alone. Writes and reads travel the same way: a Callable
 * holding the SQL is passed to CoroutinesRoom.execute, which runs it and resumes the caller's
 * Continuation. Inserts go through a prebuilt insertion adapter, the full wipe through a shared
 * DELETE statement, and lookups through a pooled query whose cursor and statement are freed in a
 * finally block.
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
 * Every adapter and statement in this class targets the single RoomDatabase given to the
 * constructor.
 */
@SuppressWarnings("unchecked")
public final class GlobalSessionCacheDaoImpl implements UserSessionDao {
  private final RoomDatabase __db;
  /**
   * INSERT OR REPLACE writes six columns; a clash on a unique or primary-key column replaces the
   * earlier row.
   */
  private final EntityInsertionAdapter<UserSessionDataEntity> __insertionAdapterOfUserSessionDataEntity;

  /**
   * The id appears twice in its binding, first as a SET value and then as the WHERE match, so the
   * row updated is the one with the entity's own id.
   */
  private final EntityDeletionOrUpdateAdapter<UserSessionDataEntity> __updateAdapterOfUserSessionDataEntity;

  /**
   * Shared statements are compiled once and reused; each use must pair acquire with release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByKeyHost;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public GlobalSessionCacheDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserSessionDataEntity = new EntityInsertionAdapter<UserSessionDataEntity>(__db) {
      @Override
      public String createQuery() {
        // Placeholder order is id 1, key 2, host 3, value 4, scope 5, update_time 6; unlike the
        // local cache table there is no uid column.
        return "INSERT OR REPLACE INTO `fwz_global_session_cache` (`id`,`key`,`host`,`value`,`scope`,`update_time`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserSessionDataEntity value) {
        // Each nullable getter is checked so that a missing field is written as SQL NULL at its
        // fixed position.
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
        if (value.getHost() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getHost());
        }
        if (value.getValue() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getValue());
        }
        if (value.getScope() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getScope());
        }
        // update_time takes bindLong directly with no null check.
        stmt.bindLong(6, value.getUpdateTime());
      }
    };
    this.__updateAdapterOfUserSessionDataEntity = new EntityDeletionOrUpdateAdapter<UserSessionDataEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `fwz_global_session_cache` SET `id` = ?,`key` = ?,`host` = ?,`value` = ?,`scope` = ?,`update_time` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserSessionDataEntity value) {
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
        if (value.getHost() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getHost());
        }
        if (value.getValue() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getValue());
        }
        if (value.getScope() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getScope());
        }
        stmt.bindLong(6, value.getUpdateTime());
        // Position 7 is the WHERE `id` value; a null id compares against NULL and updates nothing.
        if (value.getId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteByKeyHost = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM fwz_global_session_cache WHERE `key` =? AND host =?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM fwz_global_session_cache";
        return _query;
      }
    };
  }

  /**
   * Empty list: no extra types are declared for this DAO.
   */
  public static List<Class<?>> getRequiredTypes() {
    return Collections.emptyList();
  }

  @Override
  public Object save(final UserSessionDataEntity dataEntity,
      final Continuation<? super Unit> continuation) {
    // The write is committed only when setTransactionSuccessful() runs before endTransaction() closes the transaction. Any exception
    // before then rolls it back.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfUserSessionDataEntity.insert(dataEntity);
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
    // true marks the callable as transactional work for CoroutinesRoom; the callable still begins
    // and ends a transaction of its own.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Acquired outside the try and released in finally after the transaction ends, so an
        // exception during the delete still returns the statement.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
          // Empties the whole table; the deleted-row count is discarded.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object find(final String key, final String host,
      final Continuation<? super UserSessionDataEntity> continuation) {
    // Two placeholders. LIMIT 1 caps the result at one row; without ORDER BY, which row wins among
    // duplicate key and host pairs is left to SQLite.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM fwz_global_session_cache WHERE `key` =? AND host =? LIMIT 1", 2);
    // Null arguments bind NULL, which never equals anything in SQL, so find(null, h) or find(k,
    // null) matches no row and resolves to null.
    if (key == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, key);
    }
    if (host == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, host);
    }
    // Passed to CoroutinesRoom.execute so that cancelling the calling coroutine can signal it.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false: a plain read outside any transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<UserSessionDataEntity>() {
      @Override
      public UserSessionDataEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indices come from column names, so the mapping below does not depend on the table's
          // column order; a missing column throws.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
          final int _cursorIndexOfHost = CursorUtil.getColumnIndexOrThrow(_cursor, "host");
          final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
          final int _cursorIndexOfScope = CursorUtil.getColumnIndexOrThrow(_cursor, "scope");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
          final UserSessionDataEntity _result;
          // No matching row leaves the result null, which find returns as is.
          if(_cursor.moveToFirst()) {
            _result = new UserSessionDataEntity();
            // id is held as an Integer so a NULL column can stay null; only a present value goes
            // through getInt.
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
            final String _tmpHost;
            if (_cursor.isNull(_cursorIndexOfHost)) {
              _tmpHost = null;
            } else {
              _tmpHost = _cursor.getString(_cursorIndexOfHost);
            }
            _result.setHost(_tmpHost);
            final String _tmpValue;
            if (_cursor.isNull(_cursorIndexOfValue)) {
              _tmpValue = null;
            } else {
              _tmpValue = _cursor.getString(_cursorIndexOfValue);
            }
            _result.setValue(_tmpValue);
            final String _tmpScope;
            if (_cursor.isNull(_cursorIndexOfScope)) {
              _tmpScope = null;
            } else {
              _tmpScope = _cursor.getString(_cursorIndexOfScope);
            }
            _result.setScope(_tmpScope);
            final long _tmpUpdateTime;
            // update_time is taken with getLong without an isNull check.
            _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            _result.setUpdateTime(_tmpUpdateTime);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor closes first, then the pooled query is released; both happen even if the
          // mapping throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }
}

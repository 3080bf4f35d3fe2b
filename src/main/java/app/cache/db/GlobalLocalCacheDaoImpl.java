/*
 * Stores and reads rows of the fwz_global_local_cache table, where each row carries a key, host,
 * value, scope, uid and update time, and lookups match on key, host and uid together. Each public
 * method packs its SQL work into a Callable and hands it to CoroutinesRoom.execute, which runs it
 * and resumes the given Continuation with the result. The constructor only prepares statement
 * objects. save goes through the insertion adapter, clear through a shared delete statement, and
 * find through a pooled query that is released once its cursor is closed.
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
 * Bound to one RoomDatabase for its whole life; every statement and adapter below is created
 * against that same database handle.
 */
@SuppressWarnings("unchecked")
public final class GlobalLocalCacheDaoImpl implements UserLocalDataDao {
  private final RoomDatabase __db;
  /**
   * Writes all seven columns with INSERT OR REPLACE, so a new row that collides on a unique or
   * primary-key column removes the old row instead of failing.
   */
  private final EntityInsertionAdapter<UserLocalDataEntity> __insertionAdapterOfUserLocalDataEntity;

  /**
   * Binds the id twice, once for the SET list and once for the WHERE clause, so the row is located
   * by the id the entity already holds.
   */
  private final EntityDeletionOrUpdateAdapter<UserLocalDataEntity> __updateAdapterOfUserLocalDataEntity;

  /**
   * Each SharedSQLiteStatement compiles its DELETE once and lends the compiled statement to one
   * caller at a time; whoever acquires it must release it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByKeyHostUid;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByHostUid;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByUid;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public GlobalLocalCacheDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserLocalDataEntity = new EntityInsertionAdapter<UserLocalDataEntity>(__db) {
      @Override
      public String createQuery() {
        // Placeholders follow the column list: id is 1, key 2, host 3, value 4, scope 5, uid 6 and
        // update_time 7, and bind below fills them in that order.
        return "INSERT OR REPLACE INTO `fwz_global_local_cache` (`id`,`key`,`host`,`value`,`scope`,`uid`,`update_time`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserLocalDataEntity value) {
        // Nullable fields become SQL NULL rather than being skipped, so every placeholder is bound
        // before the statement runs.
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
        if (value.getUid() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUid());
        }
        // update_time is bound directly with no null branch, unlike the six columns before it.
        stmt.bindLong(7, value.getUpdateTime());
      }
    };
    this.__updateAdapterOfUserLocalDataEntity = new EntityDeletionOrUpdateAdapter<UserLocalDataEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `fwz_global_local_cache` SET `id` = ?,`key` = ?,`host` = ?,`value` = ?,`scope` = ?,`uid` = ?,`update_time` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserLocalDataEntity value) {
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
        if (value.getUid() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUid());
        }
        stmt.bindLong(7, value.getUpdateTime());
        // Position 8 feeds WHERE `id` = ?; with a null id this compares against NULL, which is
        // never true in SQL, so no row is updated.
        if (value.getId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteByKeyHostUid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE  FROM fwz_global_local_cache WHERE `key` =? AND host =?  AND uid =?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByHostUid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE  FROM fwz_global_local_cache WHERE host =? AND uid =?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByUid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE  FROM fwz_global_local_cache WHERE uid =?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM fwz_global_local_cache";
        return _query;
      }
    };
  }

  /**
   * Returns an empty list: this DAO declares no extra types that must be supplied to it.
   */
  public static List<Class<?>> getRequiredTypes() {
    return Collections.emptyList();
  }

  @Override
  public Object save(final UserLocalDataEntity dataEntity,
      final Continuation<? super Unit> continuation) {
    // Insert runs in a write transaction. An exception before setTransactionSuccessful() rolls the row back when endTransaction() ends
    // the transaction.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfUserLocalDataEntity.insert(dataEntity);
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
    // The true flag marks the work as transactional for CoroutinesRoom; the callable still begins
    // and ends a transaction of its own around the delete.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is acquired before the transaction opens and released in the finally block
        // after endTransaction, so it goes back for reuse even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
          // Removes every row regardless of key, host or uid; the affected-row count it returns is
          // not used.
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
  public Object find(final String key, final String host, final String uid,
      final Continuation<? super UserLocalDataEntity> continuation) {
    // The 3 is the number of placeholders. LIMIT 1 returns at most one row, and with no ORDER BY
    // the query does not fix which row comes back if several share the same key, host and uid.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM fwz_global_local_cache WHERE `key` =? AND host =? AND uid =? LIMIT 1", 3);
    // A null argument binds NULL, and since `key` = NULL is never true the lookup then matches
    // nothing and the result is null; the same holds for host and uid.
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
    if (uid == null) {
      _statement.bindNull(3);
    } else {
      _statement.bindString(3, uid);
    }
    // Handed to CoroutinesRoom.execute, which can signal it when the calling coroutine is
    // cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means this read runs without a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<UserLocalDataEntity>() {
      @Override
      public UserLocalDataEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once, before reading; a missing column throws
          // rather than yielding a wrong index.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
          final int _cursorIndexOfHost = CursorUtil.getColumnIndexOrThrow(_cursor, "host");
          final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
          final int _cursorIndexOfScope = CursorUtil.getColumnIndexOrThrow(_cursor, "scope");
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
          final UserLocalDataEntity _result;
          // An empty result set skips the mapping and leaves the result null, which is how a
          // missing entry reaches the caller.
          if(_cursor.moveToFirst()) {
            _result = new UserLocalDataEntity();
            // A NULL id stays null on the entity; only a present value is read with getInt.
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
            final String _tmpUid;
            if (_cursor.isNull(_cursorIndexOfUid)) {
              _tmpUid = null;
            } else {
              _tmpUid = _cursor.getString(_cursorIndexOfUid);
            }
            _result.setUid(_tmpUid);
            final long _tmpUpdateTime;
            // update_time is read with getLong and no isNull check, matching how save binds it.
            _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            _result.setUpdateTime(_tmpUpdateTime);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed first and then the pooled query is released; after release the
          // statement's bindings must not be used again.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }
}

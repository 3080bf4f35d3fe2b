package app.cache.db;

import android.database.Cursor;
import android.os.CancellationSignal;

import d.w.a1.b_2;
import d.w.a1.c_2;
import d.w.d0;
import d.w.e0;
import d.w.q0;
import d.w.t0;
import d.w.w0;
import d.w.z;
import d.y.a.k;

import g.r;
import g.u.d_2;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class GlobalLocalCacheDaoImpl implements UserLocalDataDao {
  private final q0 __db;
  private final e0<UserLocalDataEntity> __insertionAdapterOfUserLocalDataEntity;

  private final d0<UserLocalDataEntity> __updateAdapterOfUserLocalDataEntity;

  private final w0 __preparedStmtOfDeleteByKeyHostUid;

  private final w0 __preparedStmtOfDeleteByHostUid;

  private final w0 __preparedStmtOfDeleteByUid;

  private final w0 __preparedStmtOfDeleteAll;

  public GlobalLocalCacheDaoImpl(q0 __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserLocalDataEntity = new e0<UserLocalDataEntity>(__db) {
      @Override
      public String d() {
        // INSERT OR REPLACE makes insert overwrite a clashing row instead of failing. Storing an
        // entity again with the same unique values replaces it.
        return "INSERT OR REPLACE INTO `fwz_global_local_cache` (`id`,`key`,`host`,`value`,`scope`,`uid`,`update_time`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void g(k stmt, UserLocalDataEntity value) {
        // A null id binds SQL NULL so the database can assign the primary key. Every other
        // nullable column likewise maps null to NULL.
        if (value.getId() == null) {
          stmt.f(1);
        } else {
          stmt.B(1, value.getId());
        }
        if (value.getKey() == null) {
          stmt.f(2);
        } else {
          stmt.a(2, value.getKey());
        }
        if (value.getHost() == null) {
          stmt.f(3);
        } else {
          stmt.a(3, value.getHost());
        }
        if (value.getValue() == null) {
          stmt.f(4);
        } else {
          stmt.a(4, value.getValue());
        }
        if (value.getScope() == null) {
          stmt.f(5);
        } else {
          stmt.a(5, value.getScope());
        }
        if (value.getUid() == null) {
          stmt.f(6);
        } else {
          stmt.a(6, value.getUid());
        }
        // update_time is a primitive and always bound, so the column never receives NULL from this
        // adapter.
        stmt.B(7, value.getUpdateTime());
      }
    };
    this.__updateAdapterOfUserLocalDataEntity = new d0<UserLocalDataEntity>(__db) {
      @Override
      public String d() {
        return "UPDATE OR REPLACE `fwz_global_local_cache` SET `id` = ?,`key` = ?,`host` = ?,`value` = ?,`scope` = ?,`uid` = ?,`update_time` = ? WHERE `id` = ?";
      }
    };
    this.__preparedStmtOfDeleteByKeyHostUid = new w0(__db) {
      @Override
      public String d() {
        final String _query = "DELETE  FROM fwz_global_local_cache WHERE `key` =? AND host =?  AND uid =?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByHostUid = new w0(__db) {
      @Override
      public String d() {
        final String _query = "DELETE  FROM fwz_global_local_cache WHERE host =? AND uid =?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByUid = new w0(__db) {
      @Override
      public String d() {
        final String _query = "DELETE  FROM fwz_global_local_cache WHERE uid =?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new w0(__db) {
      @Override
      public String d() {
        final String _query = "DELETE FROM fwz_global_local_cache";
        return _query;
      }
    };
  }

  /**
   * No type converters are needed by this DAO.
   */
  public static List<Class<?>> getRequiredTypes() {
    return Collections.emptyList();
  }

  @Override
  public Object insert(final UserLocalDataEntity dataEntity,
      final d_2<? super r> continuation) {
    // Insert runs in a write transaction. An exception before C() rolls the row back when g() ends
    // the transaction.
    return z.b(__db, true, new Callable<r>() {
      @Override
      public r call() throws Exception {
        __db.c();
        try {
          __insertionAdapterOfUserLocalDataEntity.h(dataEntity);
          __db.C();
          return r.a;
        } finally {
          __db.g();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteAll(final d_2<? super r> continuation) {
    // Clears every row for all hosts and uids in one transaction.
    return z.b(__db, true, new Callable<r>() {
      @Override
      public r call() throws Exception {
        final k _stmt = __preparedStmtOfDeleteAll.a();
        __db.c();
        try {
          _stmt.q();
          __db.C();
          return r.a;
        } finally {
          __db.g();
          // The compiled statement is released for reuse only after the transaction ends, even on
          // failure.
          __preparedStmtOfDeleteAll.f(_stmt);
        }
      }
    }, continuation);
  }

  /**
   * Returns the first row matching all three values, or null. A null argument binds NULL, and "=
   * NULL" is never true, so rows stored with a NULL host or uid can't be found here.
   */
  @Override
  public Object query(final String key, final String host, final String uid,
      final d_2<? super UserLocalDataEntity> continuation) {
    final t0 _statement = t0.b("SELECT * FROM fwz_global_local_cache WHERE `key` =? AND host =? AND uid =? LIMIT 1", 3);
    if (key == null) {
      _statement.f(1);
    } else {
      _statement.a(1, key);
    }
    if (host == null) {
      _statement.f(2);
    } else {
      _statement.a(2, host);
    }
    if (uid == null) {
      _statement.f(3);
    } else {
      _statement.a(3, uid);
    }
    // The signal lets cancelling the coroutine abort the running query.
    final CancellationSignal _cancellationSignal = c_2.a();
    return z.a(__db, false, _cancellationSignal, new Callable<UserLocalDataEntity>() {
      @Override
      public UserLocalDataEntity call() throws Exception {
        final Cursor _cursor = c_2.c(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = b_2.e(_cursor, "id");
          final int _cursorIndexOfKey = b_2.e(_cursor, "key");
          final int _cursorIndexOfHost = b_2.e(_cursor, "host");
          final int _cursorIndexOfValue = b_2.e(_cursor, "value");
          final int _cursorIndexOfScope = b_2.e(_cursor, "scope");
          final int _cursorIndexOfUid = b_2.e(_cursor, "uid");
          final int _cursorIndexOfUpdateTime = b_2.e(_cursor, "update_time");
          final UserLocalDataEntity _result;
          if(_cursor.moveToFirst()) {
            _result = new UserLocalDataEntity();
            final Integer _tmpId;
            // A NULL id becomes a null Integer rather than 0.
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
            // update_time is read as a long with no null check. A NULL in the database would come
            // back as 0.
            _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            _result.setUpdateTime(_tmpUpdateTime);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // Releases the query's bound arguments after the cursor closes, including on exceptions.
          _statement.y();
        }
      }
    }, continuation);
  }
}

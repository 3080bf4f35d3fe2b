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
public final class GlobalSessionCacheDaoImpl implements UserSessionDao {
  private final q0 __db;
  private final e0<UserSessionDataEntity> __insertionAdapterOfUserSessionDataEntity;

  private final d0<UserSessionDataEntity> __updateAdapterOfUserSessionDataEntity;

  private final w0 __preparedStmtOfDeleteByKeyHost;

  private final w0 __preparedStmtOfDeleteAll;

  public GlobalSessionCacheDaoImpl(q0 __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserSessionDataEntity = new e0<UserSessionDataEntity>(__db) {
      @Override
      public String d() {
        // INSERT OR REPLACE overwrites a row that clashes on id or a unique constraint, so
        // repeated inserts act as upserts.
        return "INSERT OR REPLACE INTO `fwz_global_session_cache` (`id`,`key`,`host`,`value`,`scope`,`update_time`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void g(k stmt, UserSessionDataEntity value) {
        // A null id binds NULL so the database assigns one. Null strings in the other fields are
        // stored as NULL.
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
        // update_time is always bound, as a primitive long.
        stmt.B(6, value.getUpdateTime());
      }
    };
    this.__updateAdapterOfUserSessionDataEntity = new d0<UserSessionDataEntity>(__db) {
      @Override
      public String d() {
        return "UPDATE OR REPLACE `fwz_global_session_cache` SET `id` = ?,`key` = ?,`host` = ?,`value` = ?,`scope` = ?,`update_time` = ? WHERE `id` = ?";
      }
    };
    this.__preparedStmtOfDeleteByKeyHost = new w0(__db) {
      @Override
      public String d() {
        final String _query = "DELETE FROM fwz_global_session_cache WHERE `key` =? AND host =?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new w0(__db) {
      @Override
      public String d() {
        final String _query = "DELETE FROM fwz_global_session_cache";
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
  public Object insert(final UserSessionDataEntity dataEntity,
      final d_2<? super r> continuation) {
    // The write is committed only when C() runs before g() closes the transaction. Any exception
    // before then rolls it back.
    return z.b(__db, true, new Callable<r>() {
      @Override
      public r call() throws Exception {
        __db.c();
        try {
          __insertionAdapterOfUserSessionDataEntity.h(dataEntity);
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
    // Deletes every session row in one transaction.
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
          // The shared compiled statement is returned only after the transaction closes.
          __preparedStmtOfDeleteAll.f(_stmt);
        }
      }
    }, continuation);
  }

  /**
   * Returns the first match or null. A null key or host binds NULL and so matches no row.
   */
  @Override
  public Object query(final String key, final String host,
      final d_2<? super UserSessionDataEntity> continuation) {
    final t0 _statement = t0.b("SELECT * FROM fwz_global_session_cache WHERE `key` =? AND host =? LIMIT 1", 2);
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
    // Cancelling the calling coroutine signals the running query to stop.
    final CancellationSignal _cancellationSignal = c_2.a();
    return z.a(__db, false, _cancellationSignal, new Callable<UserSessionDataEntity>() {
      @Override
      public UserSessionDataEntity call() throws Exception {
        final Cursor _cursor = c_2.c(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = b_2.e(_cursor, "id");
          final int _cursorIndexOfKey = b_2.e(_cursor, "key");
          final int _cursorIndexOfHost = b_2.e(_cursor, "host");
          final int _cursorIndexOfValue = b_2.e(_cursor, "value");
          final int _cursorIndexOfScope = b_2.e(_cursor, "scope");
          final int _cursorIndexOfUpdateTime = b_2.e(_cursor, "update_time");
          final UserSessionDataEntity _result;
          if(_cursor.moveToFirst()) {
            _result = new UserSessionDataEntity();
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
            // No null check here. A NULL update_time is read back as 0.
            _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            _result.setUpdateTime(_tmpUpdateTime);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // Releases the query's bound arguments once the cursor is closed.
          _statement.y();
        }
      }
    }, continuation);
  }
}

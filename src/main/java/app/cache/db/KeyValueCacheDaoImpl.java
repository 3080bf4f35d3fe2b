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
public final class KeyValueCacheDaoImpl implements GlobalDataDao {
  private final q0 __db;
  private final e0<GlobalDataEntity> __insertionAdapterOfGlobalDataEntity;

  private final d0<GlobalDataEntity> __updateAdapterOfGlobalDataEntity;

  private final w0 __preparedStmtOfDeleteAll;

  private final w0 __preparedStmtOfDeleteSession;

  private final w0 __preparedStmtOfDeleteSessionByKey;

  private final w0 __preparedStmtOfDeleteNonSession;

  private final w0 __preparedStmtOfDeleteNonSessionByKey;

  public KeyValueCacheDaoImpl(q0 __db) {
    this.__db = __db;
    this.__insertionAdapterOfGlobalDataEntity = new e0<GlobalDataEntity>(__db) {
      @Override
      public String d() {
        // INSERT OR REPLACE lets a row whose id or unique columns clash overwrite the old row, so
        // insert also acts as upsert.
        return "INSERT OR REPLACE INTO `fwz_key_value_cache` (`id`,`key`,`value`,`is_session`,`update_time`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void g(k stmt, GlobalDataEntity value) {
        // A null id binds SQL NULL, which lets an integer primary key be assigned by the database.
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
        if (value.getValue() == null) {
          stmt.f(3);
        } else {
          stmt.a(3, value.getValue());
        }
        // Session and update time are primitives and always bound. They cannot be NULL.
        stmt.B(4, value.getSession());
        stmt.B(5, value.getUpdateTime());
      }
    };
    this.__updateAdapterOfGlobalDataEntity = new d0<GlobalDataEntity>(__db) {
      @Override
      public String d() {
        return "UPDATE OR REPLACE `fwz_key_value_cache` SET `id` = ?,`key` = ?,`value` = ?,`is_session` = ?,`update_time` = ? WHERE `id` = ?";
      }
    };
    this.__preparedStmtOfDeleteAll = new w0(__db) {
      @Override
      public String d() {
        final String _query = "DELETE FROM fwz_key_value_cache";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteSession = new w0(__db) {
      @Override
      public String d() {
        final String _query = "DELETE FROM fwz_key_value_cache WHERE is_session = 1";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteSessionByKey = new w0(__db) {
      @Override
      public String d() {
        final String _query = "DELETE  FROM fwz_key_value_cache WHERE `key` =? AND is_session = 1";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteNonSession = new w0(__db) {
      @Override
      public String d() {
        final String _query = "DELETE FROM fwz_key_value_cache WHERE is_session = 0";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteNonSessionByKey = new w0(__db) {
      @Override
      public String d() {
        final String _query = "DELETE  FROM fwz_key_value_cache WHERE `key` =? AND is_session = 0";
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
  public Object insert(final GlobalDataEntity dataEntity,
      final d_2<? super r> continuation) {
    // Runs inside a write transaction. The change is kept only if C() is reached before g() ends
    // the transaction.
    return z.b(__db, true, new Callable<r>() {
      @Override
      public r call() throws Exception {
        __db.c();
        try {
          __insertionAdapterOfGlobalDataEntity.h(dataEntity);
          __db.C();
          return r.a;
        } finally {
          __db.g();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteSessionData(final d_2<? super r> continuation) {
    // Removes only rows with is_session = 1. Persistent rows stay.
    return z.b(__db, true, new Callable<r>() {
      @Override
      public r call() throws Exception {
        final k _stmt = __preparedStmtOfDeleteSession.a();
        __db.c();
        try {
          _stmt.q();
          __db.C();
          return r.a;
        } finally {
          __db.g();
          // The shared compiled statement goes back for reuse only after the transaction has
          // ended.
          __preparedStmtOfDeleteSession.f(_stmt);
        }
      }
    }, continuation);
  }

  /**
   * Returns null when no row matches. A null key binds NULL, and "`key` = NULL" never matches, so
   * a null key always gives null.
   */
  @Override
  public Object query(final String key, final int isSessionData,
      final d_2<? super GlobalDataEntity> continuation) {
    final t0 _statement = t0.b("SELECT * FROM fwz_key_value_cache WHERE `key` =? AND is_session =? LIMIT 1", 2);
    if (key == null) {
      _statement.f(1);
    } else {
      _statement.a(1, key);
    }
    _statement.B(2, isSessionData);
    final CancellationSignal _cancellationSignal = c_2.a();
    return z.a(__db, false, _cancellationSignal, new Callable<GlobalDataEntity>() {
      @Override
      public GlobalDataEntity call() throws Exception {
        final Cursor _cursor = c_2.c(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = b_2.e(_cursor, "id");
          final int _cursorIndexOfKey = b_2.e(_cursor, "key");
          final int _cursorIndexOfValue = b_2.e(_cursor, "value");
          final int _cursorIndexOfSession = b_2.e(_cursor, "is_session");
          final int _cursorIndexOfUpdateTime = b_2.e(_cursor, "update_time");
          final GlobalDataEntity _result;
          if(_cursor.moveToFirst()) {
            _result = new GlobalDataEntity();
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
          _cursor.close();
          // Releases the query's bound arguments once the cursor is closed.
          _statement.y();
        }
      }
    }, continuation);
  }
}

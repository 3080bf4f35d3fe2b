/*
 * Stores log strings encrypted in a SQLite table and returns them through the LogPersist
 * interface. The constructor opens or creates the database at once, so the other methods expect
 * database to be set. markSent writes a batch in one transaction, and load reads the newest rows
 * of one priority inserted before a given time and decrypts them. deleteBefore and trimTo remove
 * rows by age or by how far the count exceeds a limit. Failures are logged and turned into return
 * values such as -1, a partial list or null, and a numeric code is passed to onError, which
 * subclasses can override.
 */
package tortero.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.zendemex.library.stat.tortero.impl.DGStatEntity;

import app.crypto.AesCipher;
import app.logging2.LogPersist;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 本类实现了保存数据到 SQLITE.
 *
 */
public class SqlitePersist implements LogPersist {
    public static final String TAG = "";
    public SQLiteDatabase database;
    /**
     * Every query, insert, count and delete targets this table.
     */
    public String tableName = "stat";

    public SqlitePersist(Context context){
        open(context, "example_stat_persist.db");
    }

    public final void open(Context context, String filePath) {
        openDatabase(context, filePath, null);
    }

    /**
     * @see #open(Context, String)
     */
    public final void openDatabase(Context context, String filePath, String tableName1) {
        if (context == null ||TextUtils.isEmpty(filePath)) {
            throw new IllegalArgumentException("parameter error.");
        }
        // Assigned before the helper is built, because onCreate reads tableName when
        // getWritableDatabase creates a new file.
        if (!TextUtils.isEmpty(tableName1)) {
            tableName = tableName1;
        }

        SQLiteOpenHelper openHelper = new SQLiteOpenHelper(context, filePath,null,1) {

            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL(String
                        .format("CREATE TABLE IF NOT EXISTS %s (_id integer primary key AUTOINCREMENT,data blob,priority int,insert_time long,extend_one int,extend_two text)",
                                tableName));
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion,
                                  int newVersion) {
            }

        };
        // Opens the file and runs onCreate if the database is new; the schema version passed here
        // is 1.
        database = openHelper.getWritableDatabase();
    }

    /**
     * 数据转码,解码.
     */
    public byte[] decode(byte[] data) {
        // Null or empty stored data decodes to an empty array without calling the cipher, so this
        // never returns null for such input.
        if (data == null || data.length == 0) {
            return new byte[0];
        }
        return AesCipher.decrypt(data,"");
    }

    /**
     * 数据转码，编码。
     *
     * @param logData 数据
     * @return 编码之后的数据
     */
    public byte[] encode(byte[] logData) {
        // Empty input maps to an empty array without calling the cipher.
        if (logData == null || logData.length == 0) {
            return new byte[0];
        }
        return AesCipher.encrypt(logData,"");
    }

    /**
     * 按插入时间和优先级查询数据.
     *
     * @param insertTime 时间基准 早于此时间插入的数据将被查询
     * @param priority 优先级
     * @param limit 限制数量
     * @return 数据实体列表
     */
    public List<DGStatEntity> queryEntities(long insertTime, int priority, int limit) {
        // Rows come back newest first by _id, so the limit keeps the most recently inserted
        // matching logs.
        return query(
                "insert_time<? AND priority=?",
                new String[] { String.valueOf(insertTime), String.valueOf(priority) },
                null,
                null,
                "_id DESC",
                String.valueOf(limit)
        );
    }

    /**
     * 简单的实现.
     *
     * @param selection 数据选择
     * @return 数据实体列表
     */
    public List<DGStatEntity> query(String selection, String[] selectionArgs,
                                    String groupBy, String having, String orderBy, String limit) {
        List<DGStatEntity> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Null columns return every column in table order, which the fixed indices below rely
            // on: _id, data, priority, insert_time, extend_one, extend_two.
            cursor = database.query(tableName, null, selection,
                    selectionArgs, groupBy, having, orderBy, limit);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // 请不要改变 index 的顺序
                    DGStatEntity dgStatEntity = new DGStatEntity(
                            cursor.getInt(0),
                            cursor.getBlob(1),
                            cursor.getInt(2),
                            cursor.getLong(3),
                            cursor.getInt(4),
                            cursor.getString(5)
                    );
                    list.add(dgStatEntity);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            // Rows read before the failure are still returned, so callers get a possibly partial
            // list rather than null.
            Log.e(TAG, "读取数据出错" + e.getMessage());
            onError(1);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return list;
    }

    public void onError(int errorType) {
        // Do nothing.
    }


    public synchronized int deleteIds(Collection<Integer> ids) {
        // Null or empty input deletes nothing and returns 0; null elements inside the collection
        // are skipped.
        if(ids==null || ids.isEmpty()) return 0;
        StringBuilder formattedIDsBuilder = new StringBuilder();
        formattedIDsBuilder.append('(');
        for(Integer id : ids) if(id!=null) formattedIDsBuilder.append(id.intValue()).append(',');
        // Drops the trailing comma, e.g. ids 3, 7 and 9 become (3,7,9), which deleteWhere uses as
        // the where clause.
        formattedIDsBuilder.deleteCharAt(formattedIDsBuilder.length()-1).append(')');
        return deleteWhere(formattedIDsBuilder.toString());
    }

    /**
     * 收集数据.
     *
     * @param insertTime 数据插入时间
     * @param priority 优先级
     * @param datas 数据数组
     * @return 实际收集数量
     */
    public final long insertRecords(long insertTime, int priority, Collection<String> datas) {
        int result = -1;
        try {
            // All inserts share one transaction; if an exception stops the loop,
            // setTransactionSuccessful is not reached and endTransaction rolls the whole batch
            // back.
            database.beginTransaction();
            // 循环插入数据
            for (String data : datas) {
                ContentValues values = new ContentValues();
                // Text is turned into bytes with the platform default charset and encrypted before
                // storage; load reverses this with new String.
                values.put("data", encode(data.getBytes()));
                values.put("priority", priority);
                values.put("insert_time", insertTime);
                values.put("extend_one", "");
                values.put("extend_two", "");
                database.insert(tableName, null, values);
            }
            database.setTransactionSuccessful();
            // Reports the number of strings in the batch; -1 remains when an exception is thrown.
            result = datas.size();
            Log.d(TAG, "Stat# result size: " + result);
        } catch (Exception e) {
            Log.e(TAG, "添加数据出错" + e.getMessage());
            onError(2);
        } finally {
            try {
                // endTransaction commits or rolls back; a failure here is reported separately with
                // code 6.
                database.endTransaction();
            } catch (Throwable e) {
                Log.e(TAG, "添加数据出错" + e.getMessage());
                onError(6);
            }
        }
        return result;
    }

    public int trimExcess(int limit) {
        int num = count();
        // For example, 120 rows with a limit of 100 give a delta of 20, so the 20 rows chosen by
        // queryIds are deleted; a table at or below the limit is left alone.
        int delta = num - limit;
        if (delta > 0) {
            Collection<Integer> ids = queryIds(-1, delta);
            return deleteIds(ids);
        } else {
            return 0;
        }
    }

    public final List<Integer> queryIds(int priority ,int limit){
        // Stays null when the query fails or finds no rows, and deleteIds treats null as nothing
        // to delete.
        ArrayList<Integer> ids = null;
        Cursor fetcher = null;
        try{
            // A priority of zero or more adds a filter on that priority; a negative one, as
            // trimExcess passes, queries all rows.
            String selection = priority>=0?String.format(
                    Locale.getDefault(),
                    "select %s from %s where %s = %d order by %s asc limit %d",
                    "", tableName, "priority", priority, "",
                    limit
            ):String.format(
                    Locale.getDefault(),
                    "select %s from %s order by %s asc limit %d",
                    "", tableName, "",
                    limit
            );
            fetcher = database.rawQuery(selection,null);
            if(fetcher!=null && fetcher.moveToFirst()) {
                ids = new ArrayList<>();
                while (!fetcher.isAfterLast()) {
                    ids.add(fetcher.getInt(0));
                    fetcher.moveToNext();
                }
            }
        }catch(Exception e){
            Log.e(TAG, "收集数据出错" + e.getMessage());
        }finally{
            if(fetcher!=null) fetcher.close();
        }
        return ids;
    }

    public int count(){
        // Returns 0 when the database is not open or the query fails, which trimExcess reads as
        // nothing to trim.
        if(database!=null) {
            Cursor counter=null;
            try{
                counter = database.rawQuery("select count(*) from "+tableName, null);
                counter.moveToFirst();
                return counter.getInt(0);
            }catch(Exception e){
                Log.e(TAG, "查询数据出错" + e.getMessage());
            }finally{
                if(counter!=null) counter.close();
            }
        }
        return 0;
    }

    public final int deleteWhere(String expr){
        try{
            // The expression is used verbatim as the where clause; the result is the number of
            // rows deleted, or -1 after code 4 is reported.
            int delResult = database.delete(tableName, "" + expr, null);
            Log.d(TAG, String.format("Stat# result:%d, ids:%s ", delResult, expr));
            return delResult;
        }catch(Exception e){
            Log.e(TAG,"删除数据出错"+e.getMessage());
            onError(4);
            return -1;
        }
    }

    /**
     * 删除数据.
     *
     * @param timeBase 时间基准 小于此基准的数据将被处理
     * @return 实际删除数量
     */
    public final int deleteOlderThan(long timeBase){
        try {
            // timeBase is concatenated into the clause, so only rows with insert_time strictly
            // below it are removed.
            int deleteResult = database.delete(
                    tableName,
                    "insert_time<" + timeBase,
                    null
            );
            Log.d(TAG, String.format("Stat# result:%d, ids:%d ", deleteResult, timeBase));
            return deleteResult;
        }catch(Exception e){
            Log.e(TAG, "删除数据出错" + e.getMessage());
            onError(4);
            return -1;
        }
    }

    /**
     * Loads logs of the given `priority` stored before `time`, at most `limit` of them.
     *
     * @param time the base of time, in millisecond.
     * @param priority the priority of the logs to load.
     * @param limit the limit of count; a negative value means no limit.
     * @return the decoded logs, keyed by their row id.
     */
    @Override
    public synchronized Map<Integer, String> load(long time, int priority, int limit) {
        // A negative limit becomes Integer.MAX_VALUE, which queryEntities passes to SQLite as the
        // row limit.
        if(limit<0) limit = Integer.MAX_VALUE;
        List<DGStatEntity> entityList = queryEntities(time, priority, limit);
        Map<Integer, String> map = new HashMap<>();
        if(entityList!=null && !entityList.isEmpty()){
            int size = entityList.size();
            map = new HashMap<>(size);
            for(int i=0;i<size && i<limit;++i){
                byte[] logBytes = entityList.get(i).data;
                byte[] originalBytes = decode(logBytes);
                // Each log is keyed by its row's _id, the same value deleteIds matches against.
                if(originalBytes!=null) map.put(entityList.get(i)._id, new String(originalBytes));
            }
        }
        return map;
    }

    @Override
    public synchronized void markSent(long time, int priority, Collection<String> markedKeys) {
        // The time passed in becomes every row's insert_time, and the count returned by
        // insertRecords is discarded.
        insertRecords(time, priority, markedKeys);
    }



    @Override
    public synchronized int deleteBefore(long timeBase) {
        int deleted = deleteOlderThan(timeBase);
        // Code 5 is reported only when at least one row was removed.
        if(deleted>0) onError(5);
        return deleted;
    }

    @Override
    public synchronized int trimTo(int size) {
        int deletedCount = trimExcess(size);
        // Code 3 is reported only when trimming removed rows.
        if(deletedCount>0) onError(3);
        return deletedCount;
    }
}

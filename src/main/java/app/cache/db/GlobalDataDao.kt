/*
 * Room DAO for global_data: find matches a key together with the session flag (1 or 0), and
 * clear() deletes only rows whose session is 1.
 */
package app.cache.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * clear() removes the session rows; local rows stay.
 */
@Dao
interface GlobalDataDao {

    companion object {
    }

    //删除会话数据
    @Query("DELETE FROM global_data WHERE session = 1")
    suspend fun clear()

    //保存数据
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun save(data: GlobalDataEntity)

    //查询数据
    @Query("SELECT * FROM global_data WHERE `key` = :key AND session = :session")
    suspend fun find(key: String, session: Int): GlobalDataEntity?
}

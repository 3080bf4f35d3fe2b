package app.cache.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * Bulk delete removes every row in global_data regardless of session.
 */
@Dao
interface GlobalDataDao {

    companion object {
    }

    //删除所有数据
    @Query("DELETE FROM global_data")
    suspend fun clear()

    //保存数据
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun save(data: GlobalDataEntity)

    //查询数据
    @Query("SELECT * FROM global_data WHERE `key` = :key AND session = :session")
    suspend fun find(key: String, session: Int): GlobalDataEntity?
}

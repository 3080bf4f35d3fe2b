/*
 * Room DAO for user_session_data; find takes the row with the highest id for a key and host, so
 * the latest save of a key wins over older rows.
 */
package app.cache.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface UserSessionDao {

    companion object {
    }

    //删除所有数据
    @Query("DELETE FROM user_session_data")
    suspend fun clear()

    //保存数据
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun save(entity: UserSessionDataEntity)

    //查询数据
    @Query("SELECT * FROM user_session_data WHERE `key` = :key AND host = :host ORDER BY id DESC LIMIT 1")
    suspend fun find(key: String, host: String): UserSessionDataEntity?
}

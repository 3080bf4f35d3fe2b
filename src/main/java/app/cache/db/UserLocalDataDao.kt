/*
 * Room DAO for user_local_data: find needs key, host and uid to all match, and clear empties the
 * table for every user and host.
 */
package app.cache.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface UserLocalDataDao {

    companion object {
    }

    //删除所有数据
    @Query("DELETE FROM user_local_data")
    suspend fun clear()

    //保存数据
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun save(entity: UserLocalDataEntity)

    //查询数据
    @Query("SELECT * FROM user_local_data WHERE `key` = :key AND host = :host AND uid = :uid")
    suspend fun find(key: String, host: String, uid: String): UserLocalDataEntity?
}

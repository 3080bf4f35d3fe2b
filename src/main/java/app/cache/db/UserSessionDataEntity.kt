/*
 * Row of user_session_data: a key's string value bound to a host, with a scope string and an
 * update time but no user id.
 */
package app.cache.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Because id autogenerates, each save with a null id inserts a new row, and the DAO's ORDER BY id
 * DESC picks the newest.
 */
@Entity(tableName = "user_session_data")
class UserSessionDataEntity {

    // ID
    @PrimaryKey(autoGenerate = true)
    var id: Int? = null

    // KEY
    @ColumnInfo(name = "key")
    var key: String? = null

    // host
    @ColumnInfo(name = "host")
    var host: String? = null

    // 数据值
    @ColumnInfo(name = "value")
    var value: String? = null

    // 作用域
    @ColumnInfo(name = "scope")
    var scope: String? = null

    // LastKeyTime
    @ColumnInfo(name = "update_time")
    var updateTime: Long = 0

    override fun toString(): String {
        return "UserSessionDataEntity(id=$id, key=$key, host=$host, value=$value, scope=$scope, updateTime=$updateTime)"
    }


}

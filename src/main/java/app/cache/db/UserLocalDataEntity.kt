/*
 * Row of user_local_data holding one string value per key, bound to a host and a user id, plus a
 * scope string and an update time.
 */
package app.cache.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * No unique index covers key, host and uid, so the REPLACE strategy in save replaces a row only
 * when the id matches an existing one.
 */
@Entity(tableName = "user_local_data")
class UserLocalDataEntity {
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

    // USER_ID
    @ColumnInfo(name = "uid")
    var uid: String? = null

    // LastKeyTime
    @ColumnInfo(name = "update_time")
    var updateTime: Long = 0

    override fun toString(): String {
        return "UserLocalDataEntity(id=$id, key=$key, host=$host, value=$value, scope=$scope, uid=$uid, updateTime=$updateTime)"
    }


}

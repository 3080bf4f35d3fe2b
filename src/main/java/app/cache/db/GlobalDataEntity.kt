/*
 * Row of global_data: a key and string value, a session flag that is 1 for session rows and 0
 * otherwise, and an update time.
 */
package app.cache.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * id autogenerates when null, and no other unique constraint exists, so saving without an id adds
 * a row instead of replacing one with the same key.
 */
@Entity(tableName = "global_data")
class GlobalDataEntity {

    // ID
    @PrimaryKey(autoGenerate = true)
    var id: Int? = null

    // KEY
    @ColumnInfo(name = "key")
    var key: String? = null

    // 数据值
    @ColumnInfo(name = "value")
    var value: String? = null

    //是否session
    @ColumnInfo(name = "session")
    var session: Int = 0

    //最新的update数据
    @ColumnInfo(name = "update_time")
    var updateTime: Long = 0

    override fun toString(): String {
        return "GlobalDataEntity(id=$id, key=$key, value=$value, session=$session, updateTime=$updateTime)"
    }

}

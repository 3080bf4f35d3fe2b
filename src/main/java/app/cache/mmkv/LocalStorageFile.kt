package app.cache.mmkv

import android.content.Context
import android.os.Parcelable

/**
 * A named key-value file of the app (MmkvStorage is the default one).
 */
interface LocalStorageFile {

    /**
     * Call before any read or write; fileName selects the file this instance uses.
     */
    fun init(context: Context, fileName: String)

    fun putString(key: String, value: String?)

    fun putBoolean(key: String, value: Boolean)

    fun putInt(key: String, value: Int)

    fun putLong(key: String, value: Long)

    fun putParcelable(key: String, value: Parcelable?)

    /**
     * The default is returned when the key is absent.
     */
    fun getString(key: String, defaultValue: String? = null): String?

    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean

    fun getInt(key: String, defaultValue: Int = 0): Int

    fun getLong(key: String, defaultValue: Long = 0L): Long

    /**
     * clazz is needed to rebuild the stored Parcelable as its type.
     */
    fun <T : Parcelable> getParcelable(key: String?, clazz: Class<T>, defaultValue: T? = null): T?

    fun contains(key: String): Boolean

    fun removeValues(vararg keys: String)

    /** Stores an object as its JSON text. */
    fun putObject(key: String, value: Any?)

    /** The object stored under key by putObject, or null. */
    fun <T> getObject(key: String, clazz: Class<T>): T?
}

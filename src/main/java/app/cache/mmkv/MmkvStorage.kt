/*
 * Implements LocalStorageFile on top of MMKV. init must run first to open the named instance.
 * Until then every put is dropped, contains returns false and every get returns its default.
 * Objects go through Gson as JSON strings under the same key, so getObject reads what putObject
 * wrote.
 */
package app.cache.mmkv

import android.content.Context
import android.os.Parcelable
import com.google.gson.Gson
import com.tencent.mmkv.MMKV

class MmkvStorage : LocalStorageFile {

    /**
     * Null until init; the safe call in each method turns use before init into a no-op.
     */
    private var mmkv: MMKV? = null

    override fun removeValues(vararg keys: String){
        mmkv?.removeValuesForKeys(keys)
    }

    override fun init(context: Context, fileName: String) {
        // MMKV.initialize runs on every init call before the instance for fileName is opened.
        MMKV.initialize(context)
        mmkv = MMKV.mmkvWithID(fileName)
    }

    override fun <T : Parcelable> getParcelable(key: String?, clazz: Class<T>, defaultValue: T?): T? {
        // The elvis returns defaultValue while mmkv is still null.
        return mmkv?.decodeParcelable(key, clazz, defaultValue) ?: defaultValue
    }

    override fun putParcelable(key: String, value: Parcelable?) {
        mmkv?.encode(key, value)
    }


    override fun putString(key: String, value: String?) {
        mmkv?.encode(key, value)
    }

    override fun putBoolean(key: String, value: Boolean) {
        mmkv?.encode(key, value)
    }

    override fun putInt(key: String, value: Int) {
        mmkv?.encode(key, value)
    }

    override fun getBoolean(key: String, defaultValue: Boolean): Boolean =
            mmkv?.decodeBool(key, defaultValue) ?: defaultValue

    override fun getInt(key: String, defaultValue: Int): Int =
            mmkv?.decodeInt(key, defaultValue) ?: defaultValue

    override fun getLong(key: String, defaultValue: Long): Long =
            mmkv?.decodeLong(key, defaultValue) ?: defaultValue

    override fun getString(key: String, defaultValue: String?): String? =
            mmkv?.decodeString(key, defaultValue) ?: defaultValue

    override fun putLong(key: String, value: Long) {
        mmkv?.encode(key, value)
    }

    override fun contains(key: String): Boolean {
        return mmkv?.containsKey(key) ?: false
    }

    override fun putObject(key: String, value: Any?) {
        putString(key, value?.let { Gson().toJson(it) })
    }

    override fun <T> getObject(key: String, clazz: Class<T>): T? =
            getString(key)?.let { Gson().fromJson(it, clazz) }

}

/*
 * Holds the process-wide StorageConfig and Context and hands out the default store, the repository
 * and named MMKV stores. initialize must run first, because reading storage, repository or context
 * earlier throws while the lateinit fields are unset.
 */
package app.storage

import android.annotation.SuppressLint
import android.content.Context
import app.cache.mmkv.LocalStorageFile
import app.cache.mmkv.MmkvStorage
import app.cache.service.SharedDataService

/**
 * 目的：对外、对内提供StorageConfig
 */
@SuppressLint("StaticFieldLeak")
object StorageManager {
    //所有的设置
    private lateinit var storageConfig: StorageConfig
    lateinit var context: Context
        private set
    val storage: LocalStorageFile
        get() = storageConfig.storage
    val repository: SharedDataService
        get() = storageConfig.repository
    val storageMap by lazy { mutableMapOf<String, LocalStorageFile>() }
    fun getNamedStorage(name: String): LocalStorageFile {
        // A name's store is created, initialized with that name and cached on first request, so
        // later calls with the same name return the same instance.
        return storageMap[name] ?: let {
            val newItem = MmkvStorage().apply { init(context, name) }
            storageMap[name] = newItem
            newItem
        }
    }

    fun initialize(context: Context, storageConfig: StorageConfig) {
        this.context = context
        this.storageConfig = storageConfig
        storageConfig.storage.init(context, storageConfig.storageKey)
    }
}

/*
 * Bundles the key-value store, the shared data service and the store's identifying key for
 * StorageManager.initialize. Builder fills all three in its init: it opens the Room database,
 * wraps its three DAOs in repositories inside a DefScopeStorage, calls refresh and then close on
 * it, and keeps it as the repository. It then picks MmkvStorage with a fixed key. The fields are
 * public vars, so callers can swap them before build().
 */
package app.storage

import android.content.Context
import app.cache.db.GlobalDataRepository
import app.cache.db.UserLocalDataRepository
import app.cache.db.UserSessionRepository
import app.cache.mmkv.LocalStorageFile
import app.cache.mmkv.MmkvStorage
import app.cache.service.DefScopeStorage
import app.cache.service.SharedDataService
import com.zendemex.library.storage.room.StorageDataBase

/**
 * 目的：采用builder设计模式构造StorageConfig
 */
class StorageConfig private constructor(
    val storage: LocalStorageFile,
    val repository: SharedDataService,
    val storageKey: String
) {

    private constructor(builder: Builder) : this(builder.storage, builder.repository, builder.storageKey)

    /**
     * storage：本地Key-Value 默认MMKV
     * storageKey：标识Key
     */
    class Builder(context: Context) {
        var storage: LocalStorageFile
        var repository: SharedDataService
        var storageKey: String

        fun build(): StorageConfig {
            return StorageConfig(this)
        }

        init {
            val storageDataBase = StorageDataBase.getInstance(context)
            val storagePage: DefScopeStorage =
                DefScopeStorage(
                    GlobalDataRepository(storageDataBase.globalDataDao()),
                    UserLocalDataRepository(storageDataBase.userLocalDataDao()),
                    UserSessionRepository(storageDataBase.userSessionDao())
                )
            storagePage.refresh()
            storagePage.close()
            repository = storagePage
            storage = MmkvStorage()
            storageKey = "fwz_app_key_value"
        }
    }
}

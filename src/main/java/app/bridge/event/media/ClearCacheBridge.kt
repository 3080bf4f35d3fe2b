/*
 * Clears cached content and stored data for the bridge. A WebPageView source clears its own cache
 * on the calling thread. A TaskExecutor task then empties the app cache directory and wipes the
 * repository's local and session data.
 */
package app.bridge.event.media

import app.bridge.event.BaseBridgeHandler
import app.bridge2.WebPageView
import app.storage.StorageManager
import com.blankj.utilcode.util.FileUtils
import app.api.BridgeCallback
import app.api.BridgeSource
import f.f.threadpool.TaskExecutor
import org.json.JSONObject

/**
 * 清除缓存
 */
class ClearCacheBridge : BaseBridgeHandler<JSONObject>() {
    override fun getName() = "clearCache"

    override fun handle(source: BridgeSource, param: JSONObject, callback: BridgeCallback) {
        if (source is WebPageView) {
            source.clearCache(false)
        }
        TaskExecutor.execute(ClearCacheTask(source, callback))
    }

    class ClearCacheTask(val source: BridgeSource, val callback: BridgeCallback) :
        Runnable {
        override fun run() {
            source.context().cacheDir.apply {
                FileUtils.deleteAllInDir(this)
            }
            StorageManager.repository.clearLocalData()
            StorageManager.repository.clearSessionData()

            // Reached only after all three clearing steps return normally, and it runs on the
            // executor's thread, not the caller's.
            callback.onSuccess()
        }
    }
}

package com.zendemex.library.router

import android.app.Application
import android.os.Handler
import android.os.Looper
import com.zendemex.library.router.application.IApplicationLifecycle
import com.zendemex.library.router.application.IModuleNotifyChanged

/**
 * Starts the router: creates every module provider of the table, calls its onCreate, and after the
 * configured delay tells the providers that want it that the modules changed.
 */
object DGComponent {

    @Volatile
    var config: DGRouterConfig? = null
        private set

    val application: Application?
        get() = config?.application

    var isDebug = false
        private set

    @JvmStatic
    fun init(isDebug: Boolean, config: DGRouterConfig) {
        this.isDebug = isDebug
        // Set before any module is created, so a provider's onCreate can already read
        // DGComponent.application.
        this.config = config
        val modules: List<IApplicationLifecycle> = RouterTable.modules()
        modules.forEach { it.onCreate(config.application) }
        // The same instances created above get the notice, always on the main thread and only
        // after the configured delay.
        Handler(Looper.getMainLooper()).postDelayed({
            modules.filterIsInstance<IModuleNotifyChanged>().forEach { it.onModuleChanged(config.application) }
        }, config.notifyModuleChangedDelayTime)
    }
}

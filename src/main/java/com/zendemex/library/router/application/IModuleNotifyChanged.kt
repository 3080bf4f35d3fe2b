package com.zendemex.library.router.application

import android.app.Application

/**
 * Called on a module provider once all modules are created, after DGRouterConfig's delay.
 */
interface IModuleNotifyChanged {
    /**
     * Runs on the main thread, and only for module providers that implement this.
     */
    fun onModuleChanged(app: Application)
}

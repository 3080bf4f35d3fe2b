package com.zendemex.library.router.application

import android.app.Application

/**
 * A module's application lifecycle, driven by DGComponent.
 */
interface IApplicationLifecycle {
    /**
     * Called once per DGComponent.init, on the caller's thread, in table order.
     */
    fun onCreate(app: Application)

    fun onDestroy()
}

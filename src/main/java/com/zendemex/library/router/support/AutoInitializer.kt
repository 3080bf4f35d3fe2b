package com.zendemex.library.router.support

import android.content.Context

/**
 * A service that DGServiceManager initialises with the application when it first creates it.
 */
interface AutoInitializer {
    /**
     * Receives the application once, when DGServiceManager first creates the service after init.
     */
    fun init(context: Context) {}
}

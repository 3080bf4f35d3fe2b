package com.zendemex.library.router

import android.app.Application

/**
 * Router settings: the application, the scheme of host/path routes, and the delay before modules
 * are told that all modules are up. optimizeInit and autoRegisterModule are accepted for the
 * callers' sake; the modules always come from the fixed table.
 */
class DGRouterConfig private constructor(
    val application: Application,
    val defaultScheme: String?,
    val notifyModuleChangedDelayTime: Long
) {

    /**
     * The internal constructor means code outside this module gets a builder only through
     * with(application).
     */
    class Builder internal constructor(private val application: Application) {
        private var defaultScheme: String? = null
        /**
         * Zero unless set: the module-changed notice is then posted with no delay, after the main
         * thread's current work.
         */
        private var notifyDelay = 0L

        fun optimizeInit(optimize: Boolean) = this

        fun autoRegisterModule(auto: Boolean) = this

        fun notifyModuleChangedDelayTime(delay: Long) = apply { notifyDelay = delay }

        /**
         * Null makes RouterRequest fall back to the "router" scheme.
         */
        fun defaultScheme(scheme: String?) = apply { defaultScheme = scheme }

        fun build() = DGRouterConfig(application, defaultScheme, notifyDelay)
    }

    companion object {
        @JvmStatic
        fun with(application: Application) = Builder(application)
    }
}

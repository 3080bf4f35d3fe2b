/*
 * Answers whether a named module is present by asking RouterTable, and hands out one shared
 * instance through getInstance.
 */
package com.zendemex.library.router.impl.application

import com.zendemex.library.router.RouterTable

/**
 * The modules the app is built with.
 */
class DGModuleManager private constructor() {

    fun isRegistered(moduleName: String): Boolean = RouterTable.hasModule(moduleName)

    companion object {
        private val instance = DGModuleManager()

        @JvmStatic
        fun getInstance(): DGModuleManager = instance
    }
}

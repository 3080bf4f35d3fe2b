/*
 * Provides the UI kit module's provider, which keeps the base main-process startup and does
 * nothing on destroy.
 */
package com.zendemex.module.uikit

import android.app.Application

import com.zendemex.library.router.annotation.ModuleAppAnno
import com.zendemex.module.base.BaseModuleProvider

@ModuleAppAnno
class DGUikitModuleProvider : BaseModuleProvider() {
    override fun onMainProcessCreate(app: Application) {
        // Calling super keeps the base provider's main-process setup.
        super.onMainProcessCreate(app)
    }

    override fun onDestroy() {

    }
}

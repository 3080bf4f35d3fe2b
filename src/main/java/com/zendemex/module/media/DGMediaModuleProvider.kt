/*
 * When notified that modules have changed, it logs the event and initializes the media service
 * looked up from DGServiceManager with the application. If no such service is registered, nothing
 * is initialized.
 */
package com.zendemex.module.media

import android.app.Application

import com.zendemex.library.router.annotation.ModuleAppAnno
import com.zendemex.library.router.application.IModuleNotifyChanged
import com.zendemex.library.router.impl.service.DGServiceManager
import com.zendemex.module.base.BaseModuleProvider
import com.zendemex.module.base.service.IDGMediaService

import app.logging.Logger

@ModuleAppAnno
class DGMediaModuleProvider : BaseModuleProvider(), IModuleNotifyChanged {
    override fun onModuleChanged(app: Application) {
        Logger.info("onModuleChanged:${DGMediaModuleProvider::class.java.simpleName}")
        DGServiceManager.get(IDGMediaService::class.java)?.init(app)
    }

    override fun onDestroy() {

    }
}

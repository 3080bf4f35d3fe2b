/*
 * Module entry point that initializes PushManager when the application is created. It also
 * registers a visibility listener on appStatus that clears the push badge number.
 */
package com.zendemex.module.jpush

import android.app.Application
import app.lifecycle.VisibilityTracker
import app.push.PushManager
import com.zendemex.library.base.FrameworkFacade
import com.zendemex.library.router.annotation.ModuleAppAnno
import com.zendemex.module.base.BaseModuleProvider

@ModuleAppAnno
class JPushModuleProvider : BaseModuleProvider() {

    override fun onCreate(app: Application) {
        super.onCreate(app)

        // Runs before the listener is added, so PushManager is already initialized before
        // clearBadgeNumber can be called.
        PushManager.init(app)

        FrameworkFacade.appStatus.addForegroundListener(
            object : VisibilityTracker.VisibilityListener {
                override fun onVisibilityChanged() {
                    PushManager.clearBadgeNumber()
                }
            }
        )
    }
}

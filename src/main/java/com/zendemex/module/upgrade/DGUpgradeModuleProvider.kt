/*
 * At main-process start, creates an upgrade view model and registers an application-wide activity
 * lifecycle callback. On each activity resume, the callback asks the view model to check, passing
 * the resumed activity. The view model lives as long as the provider, and the callback is never
 * unregistered here.
 */
package com.zendemex.module.upgrade

import android.app.Activity
import android.app.Application

import app.lifecycle.EmptyActivityLifecycleCallbacks
import app.logging.Logger
import app.upgrade.viewmodel.AppUpgradeViewModel

import com.zendemex.library.router.annotation.ModuleAppAnno
import com.zendemex.module.base.BaseModuleProvider

@ModuleAppAnno
class DGUpgradeModuleProvider : BaseModuleProvider() {
    private var appUpgradeViewModel: AppUpgradeViewModel? = null
    override fun onMainProcessCreate(app: Application) {
        super.onMainProcessCreate(app)
        Logger.info("DGUpgradeModuleProvider:${DGUpgradeModuleProvider::class.java.simpleName}")

        // 添加检测更新依赖,
        appUpgradeViewModel = AppUpgradeViewModel()
        app.registerActivityLifecycleCallbacks(object : EmptyActivityLifecycleCallbacks() {
            override fun onActivityResumed(activity: Activity) {
                // The field is assigned before the callback is registered, so every resume of any
                // activity in the app reaches checkOnResume.
                appUpgradeViewModel?.checkOnResume(activity)
            }

            // Nothing happens when an activity is destroyed.
            override fun onActivityDestroyed(activity: Activity) {
            }
        })
    }

    override fun onDestroy() {

    }
}

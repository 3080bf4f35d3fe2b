package com.zendemex.library.base

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.lifecycle.LifecycleObserver
import app.lifecycle.AppComponents
import app.lifecycle.ActivityStackManager
import app.lifecycle.AppInitializer
import app.lifecycle.EmptyActivityLifecycleCallbacks
import app.lifecycle.ForegroundTracker
import app.lifecycle.VisibilityTracker
import java.util.concurrent.atomic.AtomicBoolean

/**
 * @Description infrastructure entrance
 *
 * 基础设施门户
 */
object FrameworkFacade : LifecycleObserver {

    /**
     * Set only by initOnce; initialize() does not touch it, so isInitialized stays false until
     * initOnce runs even after initialize() has completed.
     */
    private val initialized = AtomicBoolean(false)

    /**
     * 初始化
     */
    @Synchronized
    fun initialize(context: Context, config: AppComponents) {
        // The provider and the Application both call this for one application; the first call
        // sets up, so the lifecycle callbacks are registered once.
        if (isSetUp && environment.app === context.applicationContext) return
        //regist app lifecycle
        config.activityStackManager.app = context.applicationContext as Application
        // Callbacks fire on the main thread for every activity in the process, so environment and
        // appStatus must be readable before the first activity is created.
        config.activityStackManager.app.registerActivityLifecycleCallbacks(object : EmptyActivityLifecycleCallbacks() {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                environment.onActivityAdded(activity)
            }

            override fun onActivityStarted(activity: Activity) {
                // Visibility is only forwarded when the tracker is a ForegroundTracker; any other
                // VisibilityTracker receives no start or stop events.
                if (appStatus is ForegroundTracker) {
                    (appStatus as ForegroundTracker).onActivityStarted(activity)
                }
            }

            override fun onActivityStopped(activity: Activity) {
                if (appStatus is ForegroundTracker) {
                    (appStatus as ForegroundTracker).onActivityStopped(activity)
                }
            }

            override fun onActivityDestroyed(activity: Activity) {
                environment.onActivityRemoved(activity)
            }
        })
        // Assigned after callbacks are registered; reading environment or appStatus before this
        // throws because mConfig is lateinit.
        mConfig = config
    }

    /**
     * 初始化只执行一次
     */
    fun initOnce() {
        // getAndSet makes a second or concurrent call return without running the initializer
        // again.
        if (initialized.getAndSet(true)) return
        // If initializer is still null here, the flag is already set, so a later assignment never
        // runs.
        initializer?.init(environment.app)
    }

    lateinit var mConfig: AppComponents

    /** environment */
    val environment: ActivityStackManager
        get() = mConfig.activityStackManager

    /** initializer */
    var initializer: AppInitializer? = null

    /** app status */
    val appStatus: VisibilityTracker
        get() = mConfig.visibilityTracker


    val isInitialized: Boolean
        get() = initialized.get()

    /** true once initialize() has run. */
    val isSetUp: Boolean
        get() = ::mConfig.isInitialized
}

/*
 * Holds the app's activity stack manager and visibility tracker, copied once from a Builder whose
 * defaults, ActivityStackManagerImpl and ForegroundTracker, can be replaced before build().
 */
package app.lifecycle

/**
 * App组件类
 */
open class AppComponents(builder: Builder) {
    //Activity的管理者
    val activityStackManager: ActivityStackManager
    val visibilityTracker: VisibilityTracker

    init {
        activityStackManager = builder.activityStackManager
        visibilityTracker = builder.visibilityTracker
    }

    class Builder {
        var activityStackManager: ActivityStackManager = ActivityStackManagerImpl()
        var visibilityTracker: VisibilityTracker = ForegroundTracker()

        fun build(): AppComponents {
            return AppComponents(this)
        }
    }
}

package com.zendemex.library.router.status

import android.app.Activity
import com.zendemex.library.base.FrameworkFacade

/**
 * The app's live activities, as the framework facade records them from process start.
 */
class ComponentActivityStack private constructor() {

    /** The newest activity that is not finishing, or null. */
    val topActivity: Activity?
        get() = activities().lastOrNull { !it.isFinishing && !it.isDestroyed }

    fun isExistActivity(activityClass: Class<out Activity>): Boolean =
        activities().any { it.javaClass == activityClass && !it.isFinishing && !it.isDestroyed }

    private fun activities(): List<Activity> {
        // Reading the environment throws until the facade's environment is set; no activities are
        // reported then.
        val stacks = try {
            FrameworkFacade.environment.taskStacks
        } catch (e: UninitializedPropertyAccessException) {
            return emptyList()
        }
        // Copied under the container's lock, so the filters above run on a snapshot.
        synchronized(stacks) {
            return (0 until stacks.size()).flatMap { stacks.valueAt(it).toList() }
        }
    }

    companion object {
        private val instance = ComponentActivityStack()

        @JvmStatic
        fun getInstance(): ComponentActivityStack = instance
    }
}

/*
 * Decides whether the app is in the foreground by counting started activities. onActivityStarted
 * pushes a key for the activity and, when it is the only one, marks foreground and calls the
 * foreground listeners. onActivityStopped removes the key and, when none are left, marks
 * background and calls the background listeners. These two methods are not lifecycle overrides, so
 * the caller must invoke them on each start and stop. Before any call, isForeground is true.
 */
package app.lifecycle

import android.app.Activity
import androidx.collection.ArraySet
import java.util.Stack

/**
 * 目的：判断APP是否处于前后台
 */
class ForegroundTracker : VisibilityTracker {
    private var inBackground = false
    private val foregroundListeners = ArraySet<VisibilityTracker.VisibilityListener>()
    private val backgroundListeners = ArraySet<VisibilityTracker.VisibilityListener>()
    private val startedActivities = Stack<String>()
    override val isForeground: Boolean
        get() = !inBackground

    override fun addForegroundListener(listener: VisibilityTracker.VisibilityListener) {
        foregroundListeners.add(listener)
    }

    override fun addBackgroundListener(listener: VisibilityTracker.VisibilityListener) {
        backgroundListeners.add(listener)
    }

    fun onActivityStarted(activity: Activity?) {
        if (null == activity) {
            return
        }
        startedActivities.push(keyOf(activity))
        if (startedActivities.size == 1) {
            notifyForeground()
        }
    }

    fun onActivityStopped(activity: Activity?) {
        if (null == activity) {
            return
        }
        startedActivities.remove(keyOf(activity))
        if (startedActivities.isEmpty()) {
            notifyBackground()
        }
    }

    /**
     * The key is the class name plus hashCode, so one instance started twice without a stop leaves
     * two entries and needs two stops.
     */
    private fun keyOf(o: Any): String {
        return o.javaClass.name + o.hashCode()
    }

    private fun notifyBackground() {
        inBackground = true
        for (listener in backgroundListeners) {
            listener?.onVisibilityChanged()
        }
    }

    private fun notifyForeground() {
        inBackground = false
        for (listener in foregroundListeners) {
            listener?.onVisibilityChanged()
        }
    }
}

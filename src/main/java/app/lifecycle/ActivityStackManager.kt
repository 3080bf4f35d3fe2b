/*
 * Contract for tracking live activities grouped by task id, updated through add and remove
 * callbacks.
 */
package app.lifecycle

import android.app.Activity
import android.app.Application
import android.util.SparseArray
import java.util.Stack

/**
 * 目的：对Activity进行管理
 */
interface ActivityStackManager {
    val taskStacks: SparseArray<Stack<Activity>>
    var app: Application
    fun onActivityRemoved(activity: Activity)
    fun onActivityAdded(activity: Activity)
}

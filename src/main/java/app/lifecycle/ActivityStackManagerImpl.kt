/*
 * Keeps each added activity in a per-task Stack inside a SparseArray keyed by Activity.taskId, and
 * keeps mTaskIdStack so the task of the latest added activity sits on top. Adding creates the
 * task's stack on first use, pushes the activity and moves its task id to the top. Removing takes
 * the activity out and, once that stack is empty, drops both the stack and its id. Both callbacks
 * are synchronized on the instance, so the two structures change together.
 */
package app.lifecycle

import android.app.Activity
import android.app.Application
import android.util.SparseArray
import java.util.Stack

class ActivityStackManagerImpl : ActivityStackManager {
    //当前堆栈的顶部Activity
    var currentActivity: Activity? = null
    override lateinit var app: Application

    /**
     * 利用SparseArray存放当前APP的所有Activity
     */
    @get:Synchronized
    override val taskStacks: SparseArray<Stack<Activity>> = SparseArray()

    //要同时操作的。最好要同步。
    private val mTaskIdStack = Stack<Int>()

    @Synchronized
    override fun onActivityRemoved(activity: Activity) {
        if (taskStacks.size() == 0) {
            return
        }
        val taskId = activity.taskId

        //获取当前的Activity的堆栈
        val stack = taskStacks[taskId]
        if (null != stack && stack.size > 0) {
            //移除当前Activity
            stack.remove(activity)

            //判断是否堆栈是否为空，空的话移除
            if (stack.size == 0) {
                taskStacks.remove(taskId)
                //堆栈移除
                removeTaskId(taskId)
            }
        }
    }

    @Synchronized
    override fun onActivityAdded(activity: Activity) {
        //用于存放同一任务栈的Activity
        val taskId = activity.taskId
        var taskStack = taskStacks[taskId]
        if (null == taskStack) {
            taskStack = Stack()
            taskStacks.put(taskId, taskStack)
        }

        //用于底部任务栈的调度。
        taskStacks[taskId]?.push(activity)
        // Example: with task ids [3, 5] and 5 on top, adding an activity of task 3 removes the old
        // 3 and gives [5, 3].
        pushTaskId(taskId)
        currentActivity = activity
    }

    /**
     * 更新App任务栈的顺序
     */
    private fun pushTaskId(taskId: Int) {
        if (mTaskIdStack.size == 0) {
            mTaskIdStack.push(taskId)
        } else {
            val top = mTaskIdStack.peek()
            if (top != null && top == taskId) {
                return
            }
            removeTaskId(taskId)
            mTaskIdStack.push(taskId)
        }
    }

    /**
     * 堆栈移除
     */
    private fun removeTaskId(taskId: Int) {
        val it: MutableIterator<Int> = mTaskIdStack.iterator()
        while (it.hasNext()) {
            val next = it.next()
            // Stopping at the first match is enough because pushTaskId removes any earlier copy
            // before pushing, so an id is stored at most once.
            if (next != null && next == taskId) {
                it.remove()
                break
            }
        }
    }
}

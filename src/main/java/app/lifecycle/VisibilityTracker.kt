/*
 * Contract for reporting foreground state and registering separate listeners for entering
 * foreground and background.
 */
package app.lifecycle

interface VisibilityTracker {
    //是否处于启动状态
    val isForeground: Boolean
    fun addForegroundListener(listener: VisibilityListener)
    fun addBackgroundListener(listener: VisibilityListener)

    /**
     * 一个通用的回调监听器，针对不同的回调区间。
     */
    interface VisibilityListener {
        fun onVisibilityChanged()
    }
}

/*
 * Reads the current process's total PSS through Android memory APIs and converts it from kilobytes
 * to megabytes.
 */
package app.storage

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Debug

object MemoryUsage {
    /**
     * 当前进程的总PSS内存，单位MB；获取失败时为0
     */
    @Suppress("DEPRECATION")
    fun getTotalPssMb(): Float {
        return try {

            // Above Android P the process's own info is filled in directly. On P and below it is
            // asked of ActivityManager by pid, which reads StorageManager.context, so an
            // uninitialized context throws and ends in the catch.
            val memInfo: Debug.MemoryInfo =
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    Debug.MemoryInfo().apply {
                        Debug.getMemoryInfo(this)
                    }
                } else {
                    (StorageManager.context
                        .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
                        .getProcessMemoryInfo(intArrayOf(android.os.Process.myPid()))
                        .let {
                            if (it != null && it.isNotEmpty()) {
                                it[0]
                            } else {
                                null
                            }
                        }
                } ?: return 0.0f

            // totalPss is in kilobytes, so 204800 becomes 200.0.
            memInfo.totalPss / 1024.0f
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
            0.0f
        }
    }
}

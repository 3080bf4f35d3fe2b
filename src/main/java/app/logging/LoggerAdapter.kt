/*
 * Implements LogPrinter by handing each call to the matching static method of the orhanobut
 * Logger, turning json's object into its toString text first.
 */
package app.logging

import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger

class LoggerAdapter : LogPrinter {
    override fun info(message: String, vararg args: Any?) {
        Logger.i(message, *args)
    }

    override fun warn(message: String, vararg args: Any?) {
        Logger.w(message, *args)
    }

    override fun error(t: Throwable?, message: String, vararg args: Any?) {
        Logger.e(t, message, *args)
    }

    override fun json(`object`: Any?) {
        // Because of the safe call, a null object is passed on as null rather than as the text
        // "null".
        Logger.json(`object`?.toString())
    }

    override fun verbose(message: String, vararg args: Any?) {
        Logger.v(message, *args)
    }

    override fun debug(message: String, vararg args: Any?) {
        Logger.d(message, *args)
    }

    /**
     * 便于输出
     */
    private class AlwaysLoggableAdapter : AndroidLogAdapter() {
        /**
         * Returning true for every priority and tag means the library filters no message by level
         * or tag.
         */
        override fun isLoggable(priority: Int, tag: String?): Boolean {
            return true
        }
    }

    /**
     * Runs on each construction, so every new LoggerAdapter registers another adapter through Logger.addLogAdapter.
     */
    init {
        Logger.addLogAdapter(AlwaysLoggableAdapter())
    }
}

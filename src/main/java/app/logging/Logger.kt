/*
 * Sends every log call to two printers: the built-in LoggerAdapter, used only while debuggable is
 * true, and customLogger, used whenever it is set, whatever debuggable says. A call with a null
 * message reaches neither printer, while json passes a null object on unchanged. debuggable starts
 * from AppUtils.isAppDebug() when the object is first used and can be reassigned afterwards.
 */
package app.logging

import com.blankj.utilcode.util.AppUtils

/**
 * 目的：指定具体的log打印类
 */
object Logger {
    var customLogger: LogPrinter? = null

    //判断是否处于debug
    var debuggable = AppUtils.isAppDebug()
    /**
     * Created once with the object, so the LoggerAdapter init registers its adapter a single time
     * through this path.
     */
    private var defaultLogger: LogPrinter? = LoggerAdapter()
    fun json(`object`: Any?) {
        if (debuggable) {
            defaultLogger?.json(`object`)
        }
        customLogger?.json(`object`)
    }

    fun info(message: String?, vararg args: Any?) {
        if (debuggable) {
            if (message != null) {
                defaultLogger?.info(message, *args)
            }
        }
        if (message != null) {
            customLogger?.info(message, *args)
        }
    }

    fun debug(message: String?, vararg args: Any?) {
        if (message != null && debuggable) {
            defaultLogger?.debug(message, *args)
        }
        if (message != null) {
            customLogger?.debug(message, *args)
        }
    }

    fun error(
        t: Throwable?, message: String?,
        vararg args: Any?
    ) {
        if (message != null && debuggable) {
            defaultLogger?.error(t, message, *args)
        }
        if (message != null) {
            customLogger?.error(t, message, *args)
        }
    }

    fun warn(message: String?, vararg args: Any?) {
        if (message != null && debuggable) {
            defaultLogger?.warn(message, *args)
        }
        if (message != null) {
            customLogger?.warn(message, *args)
        }
    }

    fun verbose(message: String?, vararg args: Any?) {
        if (message != null && debuggable) {
            defaultLogger?.verbose(message, *args)
        }
        if (message != null) {
            customLogger?.verbose(message, *args)
        }
    }
}

package app.logging

import f.i.a.a
import f.i.a.f

class LoggerAdapter : LogPrinter {
    override fun info(message: String, vararg args: Any?) {
        f.c(message, *args)
    }

    override fun warn(message: String, vararg args: Any?) {
        f.f(message, *args)
    }

    override fun error(t: Throwable?, message: String, vararg args: Any?) {
        f.e(t, message, *args)
    }

    override fun json(`object`: Any?) {
        f.b(`object`)
    }

    override fun verbose(message: String, vararg args: Any?) {
        f.g(message, *args)
    }

    override fun debug(message: String, vararg args: Any?) {
        f.d(message, *args)
    }

    /**
     * 便于输出
     */
    private class AlwaysLoggableAdapter : a() {
        /**
         * Returning true lets every priority and tag through.
         */
        override fun b(priority: Int, tag: String?): Boolean {
            return true
        }
    }

    /**
     * Runs on each construction, so every new LoggerAdapter registers another adapter through f.a.
     */
    init {
        f.a(AlwaysLoggableAdapter())
    }
}

/*
 * Uncaught-exception handler that, when a thread dies, first reports the open usage period and
 * flushes buffered statistics, then passes the exception on to the handler that was installed
 * before it.
 */
package app.stat;

import app.log.DgStatLog;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    public final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler() {
        // Captured when the object is built, and SessionTracker.init builds it before installing
        // it, so this holds the previous default handler.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public final void reportCrash(Thread thread, Throwable ex) {
        DgStatLog.logVerbose("------>APP异常:%s, 异常信息:%s", thread, ex.getMessage());
        SessionTracker.getInstance().onAppPaused();
        StatManager.getInstance().getDispatcher().flush();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        reportCrash(thread, ex);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}

package app.base.common.click;

import android.os.SystemClock;

/** Debounce for actions that must not run twice from one double tap. */
public final class FastClick {

    private static final long INTERVAL_MS = 500;
    /**
     * Static, so a tap in one place also debounces every other caller.
     */
    private static long lastClick;

    private FastClick() {
    }

    /** True when the previous call was less than half a second ago. */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // lastClick is 0 only before the first call, which is never fast. Every call restarts the
        // window.
        boolean fast = lastClick != 0 && now - lastClick < INTERVAL_MS;
        lastClick = now;
        return fast;
    }
}

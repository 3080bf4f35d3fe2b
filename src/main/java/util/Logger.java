/*
 * Debug and error logging helpers that write to Android Log only while BridgeConfigManager reports
 * debug mode.
 */
package util;

import android.util.Log;

import app.bridge.core.BridgeConfigManager;

public class Logger {
    public static void debug(String tag, String log, Object... params) {
        if (BridgeConfigManager.getInstance().isDebug()) {
            // Formatting runs only when arguments are passed, so a message with no arguments is
            // logged as is, even if it contains %.
            if (params.length != 0) {
                log = String.format(log, params);
            }
            Log.d(tag, log);
        }
    }

    public static void error(String tag, String log, Object... params) {
        if (BridgeConfigManager.getInstance().isDebug()) {
            if (params.length != 0) {
                log = String.format(log, params);
            }
            Log.e(tag, log);
        }
    }
}

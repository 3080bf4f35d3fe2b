/*
 * Writes formatted messages to the Android log under a single tag, gated by one shared static
 * switch that turns all three methods on or off together.
 */
package app.log;

import android.util.Log;

public class DgStatLog {
    public static boolean enabled = true;

    public static void logDebug(String message, Object... params) {
        if (enabled) {
            Log.d("DGStatLog", String.format(message, params));
        }
    }

    public static void logVerbose(String message, Object... params) {
        if (enabled) {
            Log.d("DGStatLog", String.format(message, params));
        }
    }

    public static void logError(Throwable throwable, String message, Object... params) {
        if (enabled) {
            // The throwable's message is appended directly after the formatted text, with no
            // separator.
            Log.d("DGStatLog", String.format(message, params) + throwable.getMessage());
        }
    }

}

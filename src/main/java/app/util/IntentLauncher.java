package app.util;

import android.content.Intent;

import com.blankj.utilcode.util.ActivityUtils;

/**
 * Starts activities from wherever the app is.
 */
public final class IntentLauncher {

    private IntentLauncher() {
    }

    /** Starts the intent from the top activity, or from the app in a new task. */
    public static void startActivity(Intent intent) {
        // Choosing the Activity and adding the new-task flag are left to ActivityUtils.
        ActivityUtils.startActivity(intent);
    }
}

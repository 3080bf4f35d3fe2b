package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.ActivityUtils;

/**
 * Starts activities from wherever the app is and finds the activity behind a context.
 */
public final class IntentLauncher {

    private IntentLauncher() {
    }

    /** Starts the intent from the top activity, or from the app in a new task. */
    public static void startActivity(Intent intent) {
        ActivityUtils.startActivity(intent);
    }

    /** The activity a context belongs to, or null. */
    public static Activity getActivityByContext(Context context) {
        return ActivityUtils.getActivityByContext(context);
    }
}

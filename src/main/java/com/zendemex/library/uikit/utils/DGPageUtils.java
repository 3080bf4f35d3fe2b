package com.zendemex.library.uikit.utils;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Page window helpers.
 */
public final class DGPageUtils {

    private DGPageUtils() {
    }

    /** Hides the system status bar: the page runs full screen. */
    public static void hideSystemStatusBar(Activity activity) {
        // The flag stays on this activity's window until it is cleared, for every page the window
        // shows.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}

/*
 * Reads screen width and height in pixels from a context's display metrics; the no-argument forms
 * use the application from Utils.getApp(). The values follow that context's current configuration,
 * such as orientation.
 */
package com.zendemex.library.uikit.utils;

import android.content.Context;

import com.blankj.utilcode.util.Utils;

/**
 * Screen size in pixels.
 */
public final class DGDisplayHelper {

    private DGDisplayHelper() {
    }

    public static int getScreenWidth() {
        return getScreenWidth(Utils.getApp());
    }

    public static int getScreenHeight() {
        return getScreenHeight(Utils.getApp());
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}

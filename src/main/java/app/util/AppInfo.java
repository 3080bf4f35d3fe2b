package app.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.Utils;

/**
 * Facts about this app: name, version, debug flag, installed packages.
 */
public final class AppInfo {

    private AppInfo() {
    }

    public static String getAppName() {
        return AppUtils.getAppName();
    }

    public static String getVersionName() {
        return AppUtils.getAppVersionName();
    }

    /** The application id (package name) the app is known by. */
    public static String getAppId() {
        return AppUtils.getAppPackageName();
    }

    public static boolean isDebug() {
        return AppUtils.isAppDebug();
    }

    /** The installed package of that name, or null when it is not installed. */
    public static PackageInfo getPackageInfo(String packageName) {
        // Null or empty names return null without asking the package manager.
        if (packageName == null || packageName.isEmpty()) {
            return null;
        }
        try {
            // Flags 0: no activities, permissions or signatures are filled in. From Android 11, a
            // package hidden by visibility rules also gives null.
            return Utils.getApp().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static void openAppSettings() {
        AppUtils.launchAppDetailsSettings();
    }
}

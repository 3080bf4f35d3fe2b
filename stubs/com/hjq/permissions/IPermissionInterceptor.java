// Stand-in for the XXPermissions library (not served by Maven Central): the request interceptor.
package com.hjq.permissions;

import android.app.Activity;

import com.blankj.utilcode.util.PermissionUtils;

import java.util.List;

/**
 * Runs a permission request and hands its outcome to the interceptor's granted/denied steps,
 * which tell the callback. The request goes through the system permission dialog.
 */
public interface IPermissionInterceptor {

    default void requestPermissions(Activity activity, OnPermissionCallback callback, List<String> permissions) {
        PermissionUtils.permission(permissions.toArray(new String[0]))
                .callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(List<String> granted) {
                        grantedPermissions(activity, callback, granted, granted.size() == permissions.size());
                    }

                    @Override
                    public void onDenied(List<String> deniedForever, List<String> denied) {
                        deniedPermissions(activity, callback, denied, !deniedForever.isEmpty());
                    }
                })
                .request();
    }

    default void grantedPermissions(Activity activity, OnPermissionCallback callback, List<String> permissions, boolean all) {
        if (callback != null) {
            callback.onGranted(permissions, all);
        }
    }

    default void deniedPermissions(Activity activity, OnPermissionCallback callback, List<String> permissions, boolean never) {
        if (callback != null) {
            callback.onDenied(permissions, never);
        }
    }
}

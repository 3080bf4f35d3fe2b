// Stand-in for the XXPermissions library (not served by Maven Central): the permission result callback.
package com.hjq.permissions;

import java.util.List;

/**
 * Told which of the requested permissions were granted and which denied.
 */
public interface OnPermissionCallback {

    void onGranted(List<String> permissions, boolean all);

    default void onDenied(List<String> permissions, boolean never) {
    }
}

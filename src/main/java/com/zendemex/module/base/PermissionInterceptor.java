/*
 * Permission interceptor that keeps the library's default handling for granting and requesting,
 * and replaces the denial path with a dialog. On denial the dialog offers either to open the app's
 * system details settings or to cancel. Only cancel reports the denial to the callback, passing
 * the original permissions and never flag unchanged.
 */
package com.zendemex.module.base;

import android.app.Activity;

import com.zendemex.library.uikit.dialog.DGDialogFragment;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.AppUtils;
import com.hjq.permissions.IPermissionInterceptor;
import com.hjq.permissions.OnPermissionCallback;

import java.util.List;

public class PermissionInterceptor implements IPermissionInterceptor {

  @Override
  public void grantedPermissions(Activity activity, OnPermissionCallback callback, List<String> permissions, boolean all) {
    IPermissionInterceptor.super.grantedPermissions(activity, callback, permissions, all);
  }

  @Override
  public void deniedPermissions(Activity activity, OnPermissionCallback callback, List<String> permissions, boolean never) {
    // Auto-dismissing dialog; the content is formatted with the app name.
    DGDialogFragment.create()
        .setContent(activity.getResources().getString(R.string.common_permission_title_format, AppUtils.getAppName()))
        .setAutoDismiss(true)
        .setPositiveButton(R.string.common_permission_setting, (index, button, dialog) -> {
          // The callback is not invoked on this path, so the caller gets no denial report when the
          // user chooses settings.
          AppUtils.launchAppDetailsSettings();
        })
        .setNegativeButton(R.string.common_permission_cancel, ContextCompat.getColor(activity, R.color.colorGray), (index, button, dialog) -> {
          // Forwards the same list and never flag the library passed in, so the callback sees
          // exactly the denial that was reported.
          callback.onDenied(permissions, never);
        })
        .build()
        .showDialog(activity, "showDeniedPermissions");
  }

  public void requestPermissions(Activity activity, OnPermissionCallback callback, List<String> permissions) {
    IPermissionInterceptor.super.requestPermissions(activity, callback, permissions);
  }
}

package com.zendemex.module.base;

import android.app.Activity;

import com.zendemex.library.uikit.dialog.DGDialogFragment;

import d.i.e.ContextCompat;

import f.f.c.f.b_2;
import f.f.c.f.c_2;
import f.f.c.f.d_2;

import java.util.List;

public class PermissionInterceptor implements c_2 {

  @Override
  public void grantedPermissions(Activity activity, d_2 callback, List<String> permissions, boolean all) {
    b_2.b(this, activity, callback, permissions, all);
  }

  @Override
  public void deniedPermissions(Activity activity, d_2 callback, List<String> permissions, boolean never) {
    // Auto-dismissing dialog; the content is formatted with the value from f.b.a.d.d_2.e().
    DGDialogFragment.create()
        .setContent(activity.getResources().getString(R.string.common_permission_title_format, f.b.a.d.d_2.e()))
        .setAutoDismiss(true)
        .setPositiveButton(R.string.common_permission_setting, (dialog, which, view) -> {
          f.b.a.d.d_2.m();
        })
        .setNegativeButton(R.string.common_permission_cancel, ContextCompat.b(activity, R.color.colorGray), (dialog, which, view) -> {
          // Only the cancel button reports the denied permissions and the never flag to the
          // callback; the settings button does not call it.
          callback.b(permissions, never);
        })
        .build()
        .showDialog(activity, "showDeniedPermissions");
  }

  public void requestPermissions(Activity activity, d_2 callback, List<String> permissions) {
    b_2.c(this, activity, callback, permissions);
  }
}

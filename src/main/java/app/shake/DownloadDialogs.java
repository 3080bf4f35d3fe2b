/*
 * Shows a confirm dialog with the app's name in its message before opening a download link.
 * Confirming hands an ACTION_VIEW intent for the URL to IntentLauncher, and the cancel button has
 * no handler. Any exception from building or starting that intent is swallowed, so the dialog
 * simply closes.
 */
package app.shake;

import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.zendemex.library.uikit.dialog.DGDialogFragment;

import app.util.IntentLauncher;
import app.util.AppInfo;
import app.bridge2.ColorRes;
import app.bridge2.StringRes;

public class DownloadDialogs {
    public static void showDownloadDialog(final AppCompatActivity activity, final String url) {
        DGDialogFragment.create()
                .setContent(activity.getResources().getString(StringRes.downloadMessageFormat, AppInfo.getAppName()))
                .setAutoDismiss(true)
                .setNegativeButton(StringRes.downloadCancel, ContextCompat.getColor(activity, ColorRes.negativeButton), null)
                .setPositiveButton(StringRes.downloadConfirm, (dialog, which, config1) -> {
                    // Uri.parse does not check the string, so a bad url first fails at launch
                    // time, and that failure also ends in the empty catch.
                    try {
                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        IntentLauncher.startActivity(intent);
                    } catch (Exception e) {
                        // 打开失败时忽略
                    }
                }).build()
                .show(activity.getSupportFragmentManager(), "showWebViewDownloadStart");
    }
}

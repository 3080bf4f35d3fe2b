/*
 * Opens the system app-details settings screen for this app's own package. It first asks the
 * PackageManager whether any activity can handle that intent, and replies with a fail message when
 * none can instead of calling startActivity.
 */
package app.jsapi.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import app.bridge.event.BaseBridgeHandler;
import app.api.BridgeResponse;
import app.api.BridgeSource;

import org.json.JSONObject;

public class OpenSettingsPageAction extends BaseBridgeHandler<JSONObject> {

    @Override
    @SuppressLint("QueryPermissionsNeeded")
    public BridgeResponse handle(BridgeSource src, JSONObject args) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + src.context().getPackageName());
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Context context = src.context();
        // An empty result list means no activity matches the intent. The lint check about
        // package-visibility queries is suppressed on this method.
        boolean isHandleIntent = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
        if (isHandleIntent) {
            context.startActivity(intent);
            return BridgeResponse.success();
        } else {
            return BridgeResponse.fail("打开设置失败");
        }
    }

    @Override
    public String getName() {
        return "openSettingsPage";
    }
}

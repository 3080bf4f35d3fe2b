/*
 * Sets or clears FLAG_KEEP_SCREEN_ON on the calling activity's window based on the keepScreenOn
 * argument, so the display stays on while that window is shown. It fails with "window is null"
 * when no activity or window is found.
 */
package app.jsapi.device;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import app.bridge.event.BaseBridgeHandler;
import com.blankj.utilcode.util.ActivityUtils;
import app.api.BridgeResponse;
import app.api.BridgeSource;

import org.json.JSONObject;

public class SetKeepScreenOnAction extends BaseBridgeHandler<JSONObject> {

    @Override
    public BridgeResponse handle(BridgeSource src, JSONObject args) {
        Activity activity = ActivityUtils.getActivityByContext(src.context());
        Window window = activity == null ? null : activity.getWindow();
        if (window == null) {
            return BridgeResponse.fail("window is null");
        }
        // optBoolean yields false for a missing key, so a call without keepScreenOn clears the
        // flag rather than leaving it unchanged.
        boolean keep = args.optBoolean("keepScreenOn");
        if (keep) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        return BridgeResponse.success();
    }

    @Override
    public String getName() {
        return "setKeepScreenOn";
    }
}

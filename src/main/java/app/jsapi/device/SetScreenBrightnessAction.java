/*
 * Sets the brightness override of the calling activity's window to the value argument by changing
 * the window's LayoutParams and writing them back.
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

public class SetScreenBrightnessAction extends BaseBridgeHandler<JSONObject> {

    @Override
    public BridgeResponse handle(BridgeSource src, JSONObject args) {
        // A missing value defaults to -1, which, once stored as screenBrightness, removes the
        // override and hands brightness back to the system. Other numbers are passed through
        // without clamping.
        double value = args.optDouble("value", -1);
        Activity activity = ActivityUtils.getActivityByContext(src.context());
        Window window = activity == null ? null : activity.getWindow();
        if (window == null) {
            return BridgeResponse.fail("window is null");
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.screenBrightness = (float) value;
        // Changing the params object alone has no visible effect; writing it back through
        // setAttributes is what applies the new brightness.
        window.setAttributes(params);
        return BridgeResponse.success();
    }

    @Override
    public String getName() {
        return "setScreenBrightness";
    }
}

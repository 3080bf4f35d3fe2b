/*
 * Adds FLAG_SECURE to the calling activity's window, which blocks screenshots of its content, and
 * replies success. A non-Activity context and a missing window both reply with the INNER_ERROR
 * code. The flag is only ever added here; this class never clears it.
 */
package app.jsapi.device;

import android.app.Activity;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import app.bridge2.ResultCode;
import app.bridge.event.BaseBridgeHandler;
import app.api.BridgeResponse;
import app.api.BridgeSource;

import org.json.JSONObject;

public class PreventScreenshotAction extends BaseBridgeHandler<JSONObject> {

    @Override
    public BridgeResponse handle(BridgeSource src, JSONObject args) {
        Context context = src.context();
        // The context itself must be an Activity, because it is not unwrapped the way the
        // ActivityUtils-based handlers resolve theirs.
        if (!(context instanceof Activity)) {
            return BridgeResponse.fromCode(ResultCode.INNER_ERROR.getErrCode());
        }
        Activity activity = (Activity) context;
        Window window = activity.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            return BridgeResponse.fromCode(ResultCode.INNER_ERROR.getErrCode());
        }
        return BridgeResponse.success();
    }

    @Override
    public String getName() {
        return "preventScreenshot";
    }
}

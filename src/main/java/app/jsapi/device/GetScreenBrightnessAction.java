/*
 * Reports the brightness override of the window behind the source context as {"value":
 * brightness}, read from the activity's window attributes.
 */
package app.jsapi.device;

import android.app.Activity;
import android.view.Window;

import app.bridge.event.BaseBridgeHandler;
import com.blankj.utilcode.util.ActivityUtils;
import app.api.BridgeResponse;
import app.api.BridgeSource;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetScreenBrightnessAction extends BaseBridgeHandler<JSONObject> {

    @Override
    public BridgeResponse handle(BridgeSource src, JSONObject args) {
        Activity activity = ActivityUtils.getActivityByContext(src.context());
        Window window = activity == null ? null : activity.getWindow();
        // With no activity or window the reply still succeeds, with value 0. Otherwise
        // screenBrightness is returned as stored, where Android's default of -1 means no override
        // is set.
        float value = window == null ? 0 : window.getAttributes().screenBrightness;
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("value", value);
        return BridgeResponse.successWithData(new JSONObject(resultMap));
    }

    @Override
    public String getName() {
        return "getScreenBrightness";
    }
}

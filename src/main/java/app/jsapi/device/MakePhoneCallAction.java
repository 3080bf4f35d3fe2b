/*
 * Opens the phone dialer with the phoneNumber argument filled in. ACTION_DIAL only shows the
 * number, so the user still has to start the call.
 */
package app.jsapi.device;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.bridge.event.BaseBridgeHandler;
import app.api.BridgeResponse;
import app.api.BridgeSource;

import org.json.JSONObject;

public class MakePhoneCallAction extends BaseBridgeHandler<JSONObject> {

    @Override
    public BridgeResponse handle(BridgeSource src, JSONObject args) {
        // 获取并且 url编码 传入参数的Tel
        String telExtra = args.optString("phoneNumber");
        if (TextUtils.isEmpty(telExtra)) {
            return BridgeResponse.error(10001, "phoneNumber不可为空");
        }
        // Uri.encode escapes characters such as spaces and '#', so "123 #4" becomes tel:123%20%234
        // and the whole string survives parsing as the number.
        String uriString = "tel:" + Uri.encode(telExtra);
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uriString));
        // NEW_TASK is required because the source context may not be an Activity, and starting an
        // activity from a non-Activity context without it throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Context context = src.context();
        context.startActivity(intent);
        return BridgeResponse.success();
    }

    @Override
    public String getName() {
        return "makePhoneCall";
    }
}

/*
 * Writes the page's data string to the system clipboard as plain text and reports success.
 */
package app.jsapi.device;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.api.BridgeResponse;
import app.api.BridgeSource;
import app.bridge.event.BaseBridgeHandler;

import org.json.JSONObject;

/**
 * Description: 设置系统剪切板 内容
 */
public class ClipboardWriteModule extends BaseBridgeHandler<JSONObject> {

  @Override
  public String getName() {
    return "setClipboardData";
  }

  @Override
  public BridgeResponse handle(@NonNull BridgeSource source, JSONObject obj) {
    // optString yields an empty string when data is missing, so a call without it sets the
    // clipboard to empty text.
    String data = obj.optString("data");

    ClipboardManager cmb = (ClipboardManager) source.context()
        .getSystemService(Context.CLIPBOARD_SERVICE);
    if (TextUtils.isEmpty(data)) {
      cmb.setPrimaryClip(ClipData.newPlainText(null, ""));
    } else {
      // The app's package name serves as the clip label, while the empty case above uses a null
      // label.
      ClipData clipData = ClipData.newPlainText(source.context().getPackageName(), data);
      cmb.setPrimaryClip(clipData);
    }
    return BridgeResponse.success();
  }
}

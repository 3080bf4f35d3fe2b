/*
 * Reads the first item of the system clipboard as text and returns it to the page under the key
 * data.
 */
package app.jsapi.device;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import androidx.annotation.NonNull;

import app.api.BridgeCallback;
import app.api.BridgeResponse;
import app.api.BridgeSource;
import app.api.BridgeThread;
import app.bridge.event.BaseBridgeHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Description: 获取系统剪切板
 */
public class ClipboardReadModule extends BaseBridgeHandler<JSONObject> {

  @Override
  public String getName() {
    return "getClipboardData";
  }

  /**
   * Adds only the BridgeThread annotation, then delegates unchanged to the superclass.
   */
  @Override
  @BridgeThread(thread = 2)
  public void invoke(@NonNull BridgeSource source, JSONObject obj, @NonNull BridgeCallback callback) {
    super.invoke(source, obj, callback);
  }

  @Override
  public BridgeResponse handle(@NonNull BridgeSource source, JSONObject obj) {
    ClipboardManager clipboardManager = (ClipboardManager) source.context()
        .getSystemService(Context.CLIPBOARD_SERVICE);
    ClipData clip = clipboardManager.getPrimaryClip();
    // 获取粘贴板的内容
    Map<String, String> map = new HashMap<>();
    // With no clip, or a clip with no items, the map stays empty and the response is an empty JSON
    // object with no data key. An item whose text coerces to null becomes an empty string.
    if (clip != null && clip.getItemCount() > 0) {
      ClipData.Item item = clip.getItemAt(0);
      CharSequence cs = item.coerceToText(source.context());
      map.put("data", cs == null ? "" : cs.toString());
    }

    return BridgeResponse.success(new JSONObject(map));
  }
}

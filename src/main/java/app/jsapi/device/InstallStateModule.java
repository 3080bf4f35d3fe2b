/*
 * Tells the page whether the app with a given package name is installed and, if it is, returns its
 * version name and code.
 */
package app.jsapi.device;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.api.BridgeResponse;
import app.api.BridgeSource;
import app.bridge.event.BaseBridgeHandler;

import com.blankj.utilcode.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 获取APP安装状态
 */
public class InstallStateModule extends BaseBridgeHandler<JSONObject> {

  @Override
  public String getName() {
    return "getInstallState";
  }

  @Override
  public BridgeResponse handle(@NonNull BridgeSource source,
      JSONObject obj) {
    String packageName = obj.optString("packageName");
    if (TextUtils.isEmpty(packageName)) {
      return BridgeResponse.error("packageName不可为空");
    }

    AppUtils.AppInfo appInfo = AppUtils.getAppInfo(packageName);
    Map<String, Object> map = new HashMap<>();
    // A null AppInfo counts as not installed. The result then holds only isInstalled set to false,
    // with no version keys.
    map.put("isInstalled", appInfo != null);
    if (appInfo != null) {
      map.put("versionName", appInfo.getVersionName());
      map.put("versionCode", appInfo.getVersionCode());
    }

    return BridgeResponse.success(new JSONObject(map));
  }
}

/*
 * Lets a page subscribe to the app returning to the foreground. The first handle call creates an
 * AppUtils app-status listener that dispatches onAppEnterForeground with an isViewAppear flag. It
 * also creates a page lifecycle callback that removes that listener once the page is destroyed.
 * Each call then registers the page callback with the source's UI controller and hands over to the
 * inherited handle.
 */
package app.jsapi.device;

import android.app.Activity;

import androidx.annotation.NonNull;

import app.api.BridgeResponse;
import app.api.BridgeSource;
import app.api.EventMessage;
import app.api.SourceLifecycleCallback;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

/**
 * APP进入前台时 app活跃可见
 */
public class AppEnterForegroundModule extends EventMessage<JSONObject> {

  public Utils.OnAppStatusChangedListener lifecycleCallback;
  public SourceLifecycleCallback bridgeLifecycleCallback;

  @Override
  public String getName() {
    return "onAppEnterForeground";
  }

  @Override
  public BridgeResponse handle(@NonNull BridgeSource source,
      EventParams<JSONObject> params) {
    // The outer check skips the lock once both callbacks exist. The inner checks stop a second
    // thread from registering a duplicate listener.
    if (lifecycleCallback == null || bridgeLifecycleCallback == null) {
      synchronized (AppEnterForegroundModule.class) {
        if (lifecycleCallback == null) {
          lifecycleCallback = new Utils.OnAppStatusChangedListener() {
            @Override
            public void onForeground(Activity activity) {
              // Compares the foregrounded activity with the page context captured on the first
              // call, so a different activity coming forward yields false.
              boolean isViewAppear = Objects.equals(source.context(), activity);
              Map<String, Object> map = new HashMap<>();
              map.put("isViewAppear", isViewAppear);
              source.eventController()
                  .dispatch(source, getName(), EventMessage.of(map), true);
            }

            @Override
            public void onBackground(Activity activity) {
              //noop
            }
          };
          AppUtils.registerAppStatusChangedListener(lifecycleCallback);
        }
        if (bridgeLifecycleCallback == null) {
          bridgeLifecycleCallback = new SourceLifecycleCallback.LifecycleAdapter() {
            @Override
            public void onDestroy(BridgeSource scope) {
              super.onDestroy(scope);
              AppUtils.unregisterAppStatusChangedListener(lifecycleCallback);
            }
          };
        }
      }

    }
    source.uiController().registerSourceLifecycleCallback(bridgeLifecycleCallback);
    return super.handle(source, params);
  }

}

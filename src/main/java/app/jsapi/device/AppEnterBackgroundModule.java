/*
 * Lets a page subscribe to the app moving to the background. On the first handle call it registers
 * one app-status listener with AppUtils, which dispatches onAppEnterBackground to the page. It
 * also creates a page lifecycle callback that unregisters that listener when the page is
 * destroyed. Later calls reuse both callbacks, register the page callback again and then pass to
 * the inherited subscription handling.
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
 * APP进入后台时 app无activity可见
 */
public class AppEnterBackgroundModule extends EventMessage<JSONObject> {

  public Utils.OnAppStatusChangedListener lifecycleCallback;
  public SourceLifecycleCallback bridgeLifecycleCallback;

  @Override
  public String getName() {
    return "onAppEnterBackground";
  }

  @Override
  public BridgeResponse handle(@NonNull BridgeSource source,
      EventParams<JSONObject> params) {
    // Double-checked under the class lock, so two threads making the first call together do not
    // both create and register a listener.
    if (lifecycleCallback == null || bridgeLifecycleCallback == null) {
      synchronized (AppEnterBackgroundModule.class) {
        if (lifecycleCallback == null) {
          lifecycleCallback = new Utils.OnAppStatusChangedListener() {
            @Override
            public void onBackground(Activity activity) {
              // True when the activity that went to the background is this page's own context, for
              // example when the page's activity was the last one visible. The listener keeps the
              // source from the first call.
              boolean isViewAppear = Objects.equals(source.context(), activity);
              Map<String, Object> map = new HashMap<>();
              map.put("isViewAppear", isViewAppear);
              source.eventController()
                  .dispatch(source, getName(), EventMessage.of(map), true);
            }

            @Override
            public void onForeground(Activity activity) {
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

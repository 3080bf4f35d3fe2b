/*
 * Sends onPagePause to the page each time its web view pauses. It uses one lifecycle callback
 * created on the first handle call and registered again on every call.
 */
package app.jsapi.device;

import androidx.annotation.NonNull;

import app.api.BridgeResponse;
import app.api.BridgeSource;
import app.api.EventMessage;
import app.api.SourceLifecycleCallback;

import org.json.JSONObject;

/**
 * View Pause
 * 注意：仅用于web view可见性改变 如app处于后台时 @see AppEnterBackgroundModule
 *
 */
public class PagePauseModule extends EventMessage<JSONObject> {

  public SourceLifecycleCallback lifecycleCallback;

  @Override
  public String getName() {
    return "onPagePause";
  }

  @Override
  public BridgeResponse handle(@NonNull BridgeSource source,
      EventParams<JSONObject> params) {
    if (lifecycleCallback == null) {
      lifecycleCallback = new SourceLifecycleCallback.LifecycleAdapter() {
        @Override
        public void onPause(BridgeSource s) {
          // Dispatches with no payload to the page captured when the callback was created,
          // ignoring the s parameter.
          source.eventController().dispatch(source, getName(), null, true);
        }
      };
    }
    source.uiController().registerSourceLifecycleCallback(lifecycleCallback);
    return super.handle(source, params);
  }
}

/*
 * Sends onPageResume to the page each time its web view resumes. It uses one lifecycle callback
 * built on the first handle call and registered again on every call.
 */
package app.jsapi.device;

import androidx.annotation.NonNull;

import app.api.BridgeResponse;
import app.api.BridgeSource;
import app.api.EventMessage;
import app.api.SourceLifecycleCallback;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * View Resume
 * 注意：仅用于web view可见性改变 如app处于后台时 @see AppEnterBackgroundModule
 *
 */
public class PageResumeModule extends EventMessage<JSONObject> {

  public SourceLifecycleCallback lifecycleCallback;

  @Override
  public String getName() {
    return "onPageResume";
  }

  @Override
  public BridgeResponse handle(@NonNull BridgeSource source,
      EventParams<JSONObject> params) {
    if (lifecycleCallback == null) {
      lifecycleCallback = new SourceLifecycleCallback.LifecycleAdapter() {
        @Override
        public void onResume(BridgeSource s, Object options) {
          // Passes the resume options as the payload. When options is null, an empty map is sent
          // instead, so the page still gets an object.
          source.eventController()
              .dispatch(source, getName(), EventMessage.of(options == null
                  ? new HashMap<String, Object>() : options), true);
        }
      };
    }
    source.uiController().registerSourceLifecycleCallback(lifecycleCallback);
    return super.handle(source, params);
  }
}

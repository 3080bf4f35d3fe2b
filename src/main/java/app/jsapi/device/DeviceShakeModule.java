/*
 * Reports device shakes to the page as onDeviceShake. The first handle call creates a
 * ShakeDetector for that page, starts it and ties it to the page lifecycle. The detector stops on
 * pause, restarts on resume and is released on destroy. The detector and the callback stay in
 * fields and are reused on later calls.
 */
package app.jsapi.device;

import androidx.annotation.NonNull;

import app.api.BridgeResponse;
import app.api.BridgeSource;
import app.api.EventMessage;
import app.api.SourceLifecycleCallback;
import app.shake.ShakeDetector;

import org.json.JSONObject;

/**
 * Description: 设备摇晃事件触发
 */

public class DeviceShakeModule extends EventMessage<JSONObject> {

  public ShakeDetector shaker;
  public SourceLifecycleCallback lifecycleCallback;

  @Override
  public String getName() {
    return "onDeviceShake";
  }

  @Override
  public BridgeResponse handle(@NonNull BridgeSource source,
      EventParams<JSONObject> params) {
    // The inherited handling runs first and its response is discarded; this method always answers
    // success.
    super.handle(source, params);
    // Page Controller
    if (lifecycleCallback == null) {
      lifecycleCallback = new SourceLifecycleCallback.LifecycleAdapter() {
        @Override
        public void onDestroy(BridgeSource source) {
          // release
          if (shaker != null) {
            shaker.release();
          }
        }

        @Override
        public void onPause(BridgeSource source) {
          if (shaker != null) {
            shaker.stop();
          }
        }

        @Override
        public void onResume(BridgeSource source, Object data) {
          if (shaker != null) {
            shaker.start();
          }
        }
      };
    }

    // 如果shaker是null，则初始化，并设置监听器
    if (shaker == null) {
      // 初始化
      shaker = new ShakeDetector(source.context());
      // 设置监听器
      shaker.setOnShakeListener(() -> dispatchShake(source));
      shaker.start();
    }
    source.uiController().registerSourceLifecycleCallback(lifecycleCallback);

    return BridgeResponse.success();
  }

  private void dispatchShake(@NonNull BridgeSource source) {
    // Sent through dispatchLocal with no payload, to the page captured when the detector was
    // built.
    source.eventController().dispatchLocal(source, getName(), null);
  }

}

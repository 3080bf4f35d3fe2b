/*
 * Turns on screenshot detection for a page when JS subscribes to onScreenshot, then hands the
 * subscription to the base EventMessage handling. The detector and the lifecycle callback are kept
 * in fields of this instance. The callback is registered once. The detector is started on resume,
 * stopped on pause and dropped on destroy, so the next handle builds a fresh one.
 */
package bridge.handler

import app.api.BridgeResponse
import app.api.BridgeSource
import app.api.EventMessage
import app.api.SourceLifecycleCallback
import app.shake.ScreenshotDetector
import org.json.JSONObject

class ScreenshotEvent : EventMessage<JSONObject>() {

    override fun getName(): String {
        return "onScreenshot"
    }

    private var lifecycleCallback: SourceLifecycleCallback? = null

    private var screenshotDetector: ScreenshotDetector? = null

    override fun handle(
        source: BridgeSource,
        param: EventMessage.EventParams<JSONObject>
    ): BridgeResponse {
        // Guards against registering a second callback when handle runs again.
        if (lifecycleCallback == null) {
            lifecycleCallback = object : SourceLifecycleCallback.LifecycleAdapter() {
                override fun onResume(
                    source: BridgeSource,
                    data: Any?
                ) {
                    super.onResume(source, data)
                    screenshotDetector?.start()
                }

                override fun onPause(source: BridgeSource) {
                    super.onPause(source)
                    screenshotDetector?.stop()
                }

                override fun onDestroy(source: BridgeSource) {
                    super.onDestroy(source)
                    screenshotDetector = null
                }
            }
            source.uiController().registerSourceLifecycleCallback(lifecycleCallback!!)
        }
        if (screenshotDetector == null) {
            screenshotDetector = ScreenshotDetector(source.context())
            // Each detected screenshot dispatches onScreenshot back to the same source with no
            // data.
            screenshotDetector!!.setListener {
                source.eventController()
                    .dispatch(source, getName(), null, true)
            }
            screenshotDetector!!.start()
        }
        return super.handle(source, param)
    }
}

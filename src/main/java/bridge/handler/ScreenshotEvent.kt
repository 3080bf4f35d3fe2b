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

    private var screenshotDialog: ScreenshotDetector? = null

    override fun handle(
        source: BridgeSource,
        param: EventMessage.EventParams<JSONObject>
    ): BridgeResponse {
        if (lifecycleCallback == null) {
            lifecycleCallback = object : SourceLifecycleCallback.LifecycleAdapter() {
                override fun onResume(
                    source: BridgeSource,
                    data: Any?
                ) {
                    super.onResume(source, data)
                    screenshotDialog?.start()
                }

                override fun onPause(source: BridgeSource) {
                    super.onPause(source)
                    screenshotDialog?.stop()
                }

                override fun onDestroy(source: BridgeSource) {
                    super.onDestroy(source)
                    screenshotDialog = null
                }
            }
            source.uiController().registerSourceLifecycleCallback(lifecycleCallback!!)
        }
        if (screenshotDialog == null) {
            screenshotDialog = ScreenshotDetector(source.context())
            screenshotDialog!!.setListener {
                source.eventController()
                    .dispatch(source, getName(), null, true)
            }
            screenshotDialog!!.start()
        }
        return super.handle(source, param)
    }
}

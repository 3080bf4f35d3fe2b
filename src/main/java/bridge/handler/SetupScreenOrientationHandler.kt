/*
 * Locks the bridge container activity to the screen orientation named in the "orientation"
 * parameter. The three accepted names map to Android orientation constants, and any other
 * non-empty name is answered with an error.
 */
package bridge.handler

import android.content.pm.ActivityInfo
import app.api.BridgeResponse
import app.api.BridgeSource
import app.bridge.event.BaseBridgeHandler
import app.bridge2.ResultCode
import com.zendemex.module.bridge.view.BridgeContainerActivity
import org.json.JSONObject

class SetupScreenOrientationHandler : BaseBridgeHandler<JSONObject>() {

    override fun handle(source: BridgeSource, param: JSONObject): BridgeResponse {
        val orientation = param.optString("orientation")
        if (orientation.isEmpty()) {
            // A missing key also ends up here, because optString returns an empty string for it.
            return BridgeResponse.error(ResultCode.NON_EMPTY_PARAMETER.errCode, "orientation不可为空")
        }
        val orient = when (orientation) {
            "portrait" -> {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
            "landscape-left" -> {
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
            "landscape-right" -> {
                ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
            }
            else -> {
                -1
            }
        }
        // -1 marks a name other than the three accepted ones, e.g. "landscape" on its own.
        if (orient != -1) {
            // If the context is any other kind of activity, nothing changes, yet the call still
            // returns success.
            if (source.context() is BridgeContainerActivity) {
                val activity = source.context() as BridgeContainerActivity
                activity.orientationEnabled = false
                activity.requestedOrientation = orient
            }
        } else {
            return BridgeResponse.error(ResultCode.INNER_ERROR.errCode, "不支持：$orientation")
        }
        return BridgeResponse.success()
    }

    override fun getName(): String = "setupScreenOrientation"
}

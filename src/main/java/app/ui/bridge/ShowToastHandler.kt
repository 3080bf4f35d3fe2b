/*
 * Shows a toast and answers synchronously. A title is required, and the icon chooses between the
 * error, info and success styles. The duration comes from the parameters and defaults to 0.
 */
package app.ui.bridge

import android.text.TextUtils
import app.api.BridgeResponse
import app.api.BridgeSource
import app.bridge2.ResultCode
import app.bridge.event.BaseBridgeHandler
import com.zendemex.library.uikit.DGToast
import org.json.JSONObject

/**
 * 轻提示
 */
class ShowToastHandler : BaseBridgeHandler<JSONObject>() {
    override fun getName(): String = "showToast"

    override fun handle(source: BridgeSource, param: JSONObject): BridgeResponse {
        // optString gives "" when icon is missing, and that falls to the else branch below, so any
        // value other than "error" or "info" shows the success style.
        val icon: String? = param.optString("icon")
        val title: String = param.optString("title")
        var duration = param.optInt("duration", 0)
        if (duration > 1500) duration = 1
        // The title is checked before any toast is shown. An empty or missing title fails with
        // NON_EMPTY_PARAMETER.
        if (TextUtils.isEmpty(title))
            return BridgeResponse.fail(ResultCode.NON_EMPTY_PARAMETER.errCode, "title 不可为空")

        when (icon) {
            "error" -> {
                DGToast.toastError(title, duration)
            }
            "info" -> {
                DGToast.toastInfo(title, duration)
            }
            else -> DGToast.toastSuccess(title, duration)
        }
        return BridgeResponse.success()
    }
}

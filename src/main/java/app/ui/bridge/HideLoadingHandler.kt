/*
 * Closes the loading dialog that ShowLoadingHandler attaches under the tag "DGLoadingDialog" and
 * answers synchronously. Any exception is logged and reported as an inner error.
 */
package app.ui.bridge

import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.ActivityUtils
import app.api.BridgeResponse
import app.api.BridgeSource
import app.logging.Logger
import app.bridge2.ResultCode
import app.bridge.event.BaseBridgeHandler
import com.zendemex.library.uikit.DGLoadingDialog
import org.json.JSONObject

/**
 * 隐藏加载中提示
 */

class HideLoadingHandler : BaseBridgeHandler<JSONObject>() {
    override fun getName(): String = "hideLoading"

    override fun handle(source: BridgeSource, param: JSONObject): BridgeResponse {
        return try {
            when (val activity = ActivityUtils.getActivityByContext(source.context())) {
                is FragmentActivity -> {
                    // This uses the same tag as ShowLoadingHandler. If the context has no
                    // FragmentActivity, or no loading dialog is attached, nothing is hidden and
                    // success is still returned.
                    val fragment = activity.supportFragmentManager.findFragmentByTag("DGLoadingDialog")
                    if (fragment is DGLoadingDialog) {
                        fragment.hideLoading()
                    }
                }
            }
            BridgeResponse.success()
        } catch (e: Exception) {
            Logger.error(e, "hideLoading fail, ${e.message}")
            BridgeResponse.fail(ResultCode.INNER_ERROR.errCode)
        }

    }
}

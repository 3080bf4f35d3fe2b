/*
 * Shows a loading dialog with a title and description. If a dialog is already attached under the
 * tag "DGLoadingDialog", that instance is reconfigured and shown again rather than a new one being
 * created. HideLoadingHandler looks up the same tag to close it.
 */
package app.ui.bridge

import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.ActivityUtils
import app.api.BridgeResponse
import app.api.BridgeSource
import app.bridge.event.BaseBridgeHandler
import com.zendemex.library.uikit.DGLoadingDialog
import org.json.JSONObject

/**
 * 显示加载中提示
 */
class ShowLoadingHandler : BaseBridgeHandler<JSONObject>() {
    override fun getName(): String = "showLoading"
    override fun handle(source: BridgeSource, param: JSONObject): BridgeResponse {
        val activity = ActivityUtils.getActivityByContext(source.context())
        val loadingDialog =
            if (activity is FragmentActivity) activity.supportFragmentManager.findFragmentByTag(
                "DGLoadingDialog"
            ) as DGLoadingDialog? else null

        val title = param.optString("title")
        val desc = param.optString("desc")
        // By default the mask is shown and a touch outside does not close the dialog.
        val needMask = param.optBoolean("needMask", true)
        val maskClosable = param.optBoolean("maskClosable", false)
        (loadingDialog ?: DGLoadingDialog()).setTitle(title)
            .setMsg(desc)
            .setNeedMask(needMask)
            .setOnTouchOutside(maskClosable)
            .apply {
                // The DialogFragment's cancelable flag follows maskClosable, so the back key can
                // dismiss the dialog only when touching outside can.
                isCancelable = maskClosable
            }
            .showLoading(activity, "DGLoadingDialog")
        return BridgeResponse.success()
    }
}

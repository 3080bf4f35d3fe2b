package app.ui.bridge

import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.ActivityUtils
import app.api.BridgeCallback
import app.api.BridgeSource
import app.bridge.event.BaseBridgeHandler
import com.zendemex.library.uikit.dialog.DGDialogFragment
import com.zendemex.library.uikit.utils.DGResource
import com.zendemex.module.uikit.bean.BridgeDialogReq
import org.json.JSONObject

/**
 * 通用弹窗
 */
class ShowModalHandler : BaseBridgeHandler<BridgeDialogReq>() {
    override fun getName(): String = "showModal"
    override fun handle(source: BridgeSource, param: BridgeDialogReq, callback: BridgeCallback) {
        // Sizes and spacings are given in dp and converted with dip2px; null values stay unset.
        val activity = ActivityUtils.getActivityByContext(source.context())
        val dgDialog = DGDialogFragment.create()
            .setTitle(param.title)
            .setTitleColor(param.titleColor)
            .setContent(param.content)
            .setContentColor(param.contentColor)
            .setMaskColor(param.maskColor)
            .setBackgroundColor(param.backgroundColor)
            .setButton(*param.buttons)
            .setButtonHeight(param.buttonHeight?.let { DGResource.dip2px(it.toDouble().toFloat()) })
            .setContentTopOffset(param.contentTopOffset?.let { DGResource.dip2px(it.toDouble().toFloat()) })
            .setCornerRadius(param.cornerRadius?.let { DGResource.dip2px(it.toDouble().toFloat()) })
            .setHeaderPaddingBottom(param.headerPaddingBottom?.let { DGResource.dip2px(it.toDouble().toFloat()) })
            .setHeaderPaddingLeft(param.headerPaddingLeft?.let { DGResource.dip2px(it.toDouble().toFloat()) })
            .setHeaderPaddingRight(param.headerPaddingRight?.let { DGResource.dip2px(it.toDouble().toFloat()) })
            .setHeaderPaddingTop(param.headerPaddingTop?.let { DGResource.dip2px(it.toDouble().toFloat()) })
            .setIcon(param.icon)
            .setWidth(param.width?.let { DGResource.dip2px(it.toDouble().toFloat()) })
            .setIconWidth(param.iconWidth?.let { DGResource.dip2px(it.toDouble().toFloat()) })
            .setIconHeight(param.iconHeight?.let { DGResource.dip2px(it.toDouble().toFloat()) })
            .setIconTextSpacing(param.iconTextSpacing?.let { DGResource.dip2px(it.toDouble().toFloat()) })
            .setMaxHeight(param.maxHeight?.let { DGResource.dip2px(it.toDouble().toFloat()) })
            .setTitleContentSpacing(param.titleContentSpacing?.let { DGResource.dip2px(it.toDouble().toFloat()) })
            .setSeparatorColor(param.separatorColor)
            .setMaskClosable(param.maskClosable)
            .setIDGDialogControlListener { index, button, _ ->
                val bridge = JSONObject()
                // Only the tapped button's id is returned; the index is ignored.
                bridge.put("id", button.id)
                callback.onSuccess(bridge)
            }
            .build()
        // Without a FragmentActivity host, nothing is shown and the callback never fires.
        if (activity is FragmentActivity) {
            dgDialog.showDialog(activity.supportFragmentManager, "showModal")
        }
    }
}

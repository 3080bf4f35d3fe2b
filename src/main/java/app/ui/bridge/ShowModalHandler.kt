/*
 * Shows a general dialog described by a BridgeDialogReq and answers the bridge with the id of the
 * button pressed. The request supplies the title, content, colors, icon and buttons. Every size
 * and spacing arrives in dp and is converted to pixels with dip2px, while a null value stays null.
 * Colors, the icon and the button list are passed through as given.
 */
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
        val activity = ActivityUtils.getActivityByContext(source.context())
        // Each `?.let` keeps absent fields null instead of converting them. For example,
        // buttonHeight 44 becomes dip2px(44f), and a missing buttonHeight stays null.
        val dgDialog = DGDialogFragment.create()
            .setTitle(param.title)
            .setTitleColor(param.titleColor)
            .setContent(param.content)
            .setContentColor(param.contentColor)
            .setMaskColor(param.maskColor)
            .setBackgroundColor(param.backgroundColor)
            .setButton(*param.buttons)
            .setButtonHeight(param.buttonHeight?.let { DGResource.dip2px(it.toFloat()) })
            .setContentTopOffset(param.contentTopOffset?.let { DGResource.dip2px(it.toFloat()) })
            .setCornerRadius(param.cornerRadius?.let { DGResource.dip2px(it.toFloat()) })
            .setHeaderPaddingBottom(param.headerPaddingBottom?.let { DGResource.dip2px(it.toFloat()) })
            .setHeaderPaddingLeft(param.headerPaddingLeft?.let { DGResource.dip2px(it.toFloat()) })
            .setHeaderPaddingRight(param.headerPaddingRight?.let { DGResource.dip2px(it.toFloat()) })
            .setHeaderPaddingTop(param.headerPaddingTop?.let { DGResource.dip2px(it.toFloat()) })
            .setIcon(param.icon)
            .setWidth(param.width?.let { DGResource.dip2px(it.toFloat()) })
            .setIconWidth(param.iconWidth?.let { DGResource.dip2px(it.toFloat()) })
            .setIconHeight(param.iconHeight?.let { DGResource.dip2px(it.toFloat()) })
            .setIconTextSpacing(param.iconTextSpacing?.let { DGResource.dip2px(it.toFloat()) })
            .setMaxHeight(param.maxHeight?.let { DGResource.dip2px(it.toFloat()) })
            .setTitleContentSpacing(param.titleContentSpacing?.let { DGResource.dip2px(it.toFloat()) })
            .setSeparatorColor(param.separatorColor)
            .setMaskClosable(param.maskClosable)
            .setIDGDialogControlListener { _, button, _ ->
                val result = JSONObject()
                // Each button press reports that button's id through the callback. The other
                // listener arguments are ignored.
                result.put("id", button.id)
                callback.onSuccess(result)
            }
            .build()
        // If the context does not resolve to a FragmentActivity, nothing is shown, and the bridge
        // is never answered.
        if (activity is FragmentActivity) {
            dgDialog.showDialog(activity.supportFragmentManager, "showModal")
        }
    }
}

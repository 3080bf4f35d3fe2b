/*
 * Shows an image dialog built from a BridgeDialogImageReq. The bridge is answered from the
 * dialog's listeners: id "image" when the banner is tapped, and "close" when the close button is
 * tapped. Size fields arrive in dp and are converted to pixels. A null field stays null and is
 * passed through unconverted.
 */
package app.ui.bridge

import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.ActivityUtils
import app.api.BridgeCallback
import app.api.BridgeSource
import app.bridge.event.BaseBridgeHandler
import com.zendemex.library.uikit.dialog.DGDialogFragment
import com.zendemex.library.uikit.utils.DGResource
import com.zendemex.module.uikit.bean.BridgeDialogImageReq
import org.json.JSONObject

/**
 * 展示图片弹窗
 */
class ShowImageModalHandler : BaseBridgeHandler<BridgeDialogImageReq>() {
    override fun getName(): String = "showImageModal"

    override fun handle(
        source: BridgeSource,
        param: BridgeDialogImageReq,
        callback: BridgeCallback
    ) {
        val activity = ActivityUtils.getActivityByContext(source.context())
        val dgDialog = DGDialogFragment.create()
            .setMaxSizeScale(0.9f, 0.9f)
            .setBannerImage(param.image)
            .setStyle(1)
            .setWidth(param.width?.let { DGResource.dip2px(it.toFloat()) })
            .setHeight(param.height?.let { DGResource.dip2px(it.toFloat()) })
            .setMaxHeight(param.areaHeight?.let { DGResource.dip2px(it.toFloat()) })
            .setMaxWidth(param.areaWidth?.let { DGResource.dip2px(it.toFloat()) })
            .setCornerRadius(param.cornerRadius?.let { DGResource.dip2px(it.toFloat()) })
            .setMaskClosable(param.maskClosable)
            .setMaskColor(param.maskColor)
            .setBannerClickListener {
                // Both listeners answer through the same callback, so the id is the only way the
                // page can tell which element was pressed.
                val rsJson = JSONObject()
                rsJson.put("id", "image")
                callback.onSuccess(rsJson)
            }.setCloseClickListener {
                val rsJson = JSONObject()
                rsJson.put("id", "close")
                callback.onSuccess(rsJson)
            }
            .build()
        // If the context does not resolve to a FragmentActivity, the dialog is built but never
        // shown, and the callback is never invoked.
        if (activity is FragmentActivity) {
            dgDialog.showDialog(activity.supportFragmentManager, "showImageModal")
        }
    }
}

/*
 * Shows a list of images in a full-screen preview with a page indicator, starting at the requested
 * image. Each url is converted to a local path where the media service can, and the handler
 * returns success as soon as the preview is launched.
 */
package bridge.media

import app.bridge.event.BaseBridgeHandler
import app.media.MediaPicker
import com.zendemex.library.router.impl.service.DGServiceManager
import com.zendemex.module.base.service.IDGMediaService
import com.zendemex.module.media.bean.BridgeImageReq
import app.api.BridgeResponse
import app.api.BridgeSource
import app.core.base.media.picker.entity.LocalMedia as MediaFile

/**
 * 预览图片
 */
class PreviewImageBridge : BaseBridgeHandler<BridgeImageReq>() {

    override fun handle(source: BridgeSource, param: BridgeImageReq): BridgeResponse {
        // If current is not in urls, indexOf returns -1 and the index becomes 0. With duplicate
        // urls, the first match wins.
        val index = param.urls.indexOf(param.current).coerceAtLeast(0)
        val list = ArrayList<MediaFile>()
        param.urls.forEach {
            val item = MediaFile()
            // When toFilePath returns null, the original string is kept as the path.
            item.path = DGServiceManager.requiredGet(IDGMediaService::class.java).toFilePath(it) ?: it
            list.add(item)
        }

        MediaPicker.createPreviewSelector(source.context())
            .setShowIndicator(true)
            .preview(index, list)
        // Success is returned right away, without waiting for the preview to close.
        return BridgeResponse.success()
    }

    override fun getName(): String {
        return "previewImage"
    }
}

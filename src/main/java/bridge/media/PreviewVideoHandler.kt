/*
 * Opens an in-app preview of the first video in the request's urls and answers synchronously. It
 * fails only when no URL is given.
 */
package bridge.media

import app.core.base.media.picker.entity.LocalMedia
import app.api.BridgeResponse
import app.api.BridgeSource
import app.bridge2.ResultCode
import app.bridge.event.BaseBridgeHandler
import app.media.MediaPicker
import com.zendemex.library.router.impl.service.DGServiceManager
import com.zendemex.module.base.service.IDGMediaService
import com.zendemex.module.media.bean.BridgeVideoReq

/**
 * Bridge handler for the "previewVideo" API.
 */

class PreviewVideoHandler : BaseBridgeHandler<BridgeVideoReq>() {

    override fun handle(source: BridgeSource, param: BridgeVideoReq): BridgeResponse {
        val sourceList = param.urls
        if (sourceList.isNullOrEmpty()) {
            return BridgeResponse.failure(ResultCode.PARAMETER_RANGE_ERROR.errCode, "无视频资源")
        }
        val localMediaList = mutableListOf<LocalMedia>()
        // Each URL is mapped to a local file path through the media service, keeping the raw URL
        // when that returns null. Only the first entry is then previewed.
        sourceList.forEach {
            val media = LocalMedia()
            media.path =
                DGServiceManager.requiredGet(IDGMediaService::class.java).toFilePath(it) ?: it
            localMediaList.add(media)
        }
        MediaPicker.createPreviewSelector(source.context())
            .isPreviewVideo(true)
            .openPreview(localMediaList[0].availablePath)
        // Success is returned once openPreview has been called, without waiting for playback to
        // end.
        return BridgeResponse.success()
    }

    override fun getName(): String = "previewVideo"

}

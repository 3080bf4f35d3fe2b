/*
 * Serves the "compressImage" bridge call, re-encoding the image named by src at a requested
 * quality and saving it through MediaHelper. The synchronous handle resolves and checks the path
 * and quality, decodes the image, compresses it to bytes, decodes those bytes back into a bitmap
 * and saves it. The callback overload only adds the BridgeThread annotation and defers to the base
 * implementation.
 */
package bridge.media

import app.api.BridgeCallback
import app.api.BridgeResponse
import app.api.BridgeSource
import app.api.BridgeThread
import app.bridge2.ResultCode
import app.bridge.event.BaseBridgeHandler
import app.media.MediaHelper
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ImageUtils
import com.zendemex.library.router.impl.service.DGServiceManager
import com.zendemex.module.base.service.IDGMediaService
import com.zendemex.module.media.bean.BridgeImageReq

class CompressImageHandler : BaseBridgeHandler<BridgeImageReq>() {

    override fun getName(): String {
        return "compressImage"
    }

    override fun handle(
        source: BridgeSource,
        param: BridgeImageReq
    ): BridgeResponse {
        val path =
            DGServiceManager.requiredGet(IDGMediaService::class.java)
                .toFilePath(param.src)
        // A src that resolves to null, an empty string or a missing file fails before any
        // decoding.
        if (path.isNullOrEmpty() || !FileUtils.isFileExists(path)) {
            return BridgeResponse.ofError(ResultCode.INNER_ERROR.errCode, "文件不存在")
        }
        // Quality must lie in 1..100. For example, 0 and 101 are both rejected with the
        // invalid-parameter code.
        if (param.quality <= 0 || param.quality > 100) {
            return BridgeResponse.ofError(ResultCode.INVALID_PARAMETER_TYPE.errCode, "压缩质量参数错误quality:" + param.quality)
        }
        val bitmap = ImageUtils.getBitmap(path)
            ?: return BridgeResponse.ofError(ResultCode.INNER_ERROR.errCode, "图片加载失败")
        // compressByQuality returns encoded bytes, not a bitmap. They are decoded again from
        // offset 0 so saveImage gets a Bitmap.
        val result = ImageUtils.compressByQuality(bitmap, param.quality, true)
        val compressedBitmap = ImageUtils.getBitmap(result, 0)
        val bridgeImageResp = MediaHelper.saveImage(compressedBitmap, path, param.quality)
        // A null from saveImage means the write failed and becomes an error response.
        return if (bridgeImageResp != null) {
            BridgeResponse.ofData(
                mapOf(
                    "imageFile" to bridgeImageResp,
                )
            )
        } else {
            BridgeResponse.ofError(ResultCode.INNER_ERROR.errCode, "保存图片失败")
        }
    }

    @BridgeThread(thread = 2)
    override fun handle(
        source: BridgeSource,
        param: BridgeImageReq,
        callback: BridgeCallback
    ) {
        super.handle(source, param, callback)
    }
}

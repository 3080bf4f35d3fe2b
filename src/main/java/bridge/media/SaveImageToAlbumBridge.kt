/*
 * Saves an image to the device album from either a custom-scheme file reference or base64 data.
 * The synchronous handle decodes the source into a bitmap and picks a compression format. It then
 * calls ImageUtils.save2Album and turns a null result into a failure that points at album
 * permission. The callback overload only carries the BridgeThread annotation and delegates to the
 * base class.
 */
package bridge.media

import android.graphics.Bitmap
import app.bridge.event.BaseBridgeHandler
import app.bridge2.ResultCode
import app.media.MediaHelper
import com.zendemex.library.router.impl.service.DGServiceManager
import com.zendemex.module.base.service.IDGMediaService
import com.zendemex.module.media.bean.BridgeImageReq
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ImageUtils
import app.api.BridgeCallback
import app.api.BridgeResponse
import app.api.BridgeSource
import app.api.BridgeThread

/**
 * 保存图片到相册
 */
class SaveImageToAlbumBridge : BaseBridgeHandler<BridgeImageReq>() {

    override fun handle(source: BridgeSource, param: BridgeImageReq): BridgeResponse {
        if (param.src.isNullOrEmpty()) {
            return BridgeResponse.failure(
                ResultCode.NON_EMPTY_PARAMETER.errCode,
                "src不可为空"
            )
        }
        var bitmap: Bitmap? = null
        // JPEG is only the starting value. Both branches below replace it with a format derived
        // from the source.
        var format: Bitmap.CompressFormat? = Bitmap.CompressFormat.JPEG

        // Strings in the custom scheme are treated as file references, and any other string is
        // treated as base64 image data.
        if (DGServiceManager.requiredGet(IDGMediaService::class.java).isCustomScheme(param.src)) {
            val path: String? = DGServiceManager.requiredGet(IDGMediaService::class.java).toFilePath(param.src)
            if (!FileUtils.isFileExists(path)) {
                return BridgeResponse.failure(
                    ResultCode.FAILED_TO_LOAD_RESOURCE.errCode,
                    "文件 $path 不存在"
                )
            }
            bitmap = ImageUtils.getBitmap(path)
            // The format comes from the file path, and a null path gives a null format.
            format = if (path != null) MediaHelper.compressFormatOfPath(path) else null
        } else {
            val bytes = MediaHelper.decodeBase64(param.src)
            // When decoding fails, bytes is null and bitmap stays null, so the check below returns
            // the conversion failure.
            bytes?.let {
                bitmap = ImageUtils.getBitmap(it, 0)
                format = MediaHelper.compressFormatOfBytes(it)
            }
        }
        if (bitmap == null) {
            return BridgeResponse.failure(
                ResultCode.INNER_ERROR.errCode,
                "转换图片资源，保存失败"
            )
        }
        // The bitmap goes into a fixed album folder name. The true flag recycles it after saving.
        val savePath = ImageUtils.save2Album(bitmap, "海蓝科技", format, true)
        return if (savePath != null) {
            BridgeResponse.success()
        } else BridgeResponse.failure(
            ResultCode.INNER_ERROR.errCode,
            "请检查是否有相册访问权限"
        )
    }

    @BridgeThread(thread = 2)
    override fun handle(source: BridgeSource, param: BridgeImageReq, callback: BridgeCallback) {
        super.handle(source, param, callback)
    }

    override fun getName(): String {
        return "saveImageToAlbum"
    }
}

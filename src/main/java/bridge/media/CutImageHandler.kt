/*
 * Serves the "cutImage" bridge call by cropping a rectangle out of the image named by src and
 * saving the crop through MediaHelper. Checks run in a fixed order: the file, positive width and
 * height, non-negative offsets, then the offsets against the decoded bitmap's size. The crop size
 * is then clamped to what remains. The callback overload only adds the BridgeThread annotation and
 * defers to the base implementation.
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

/**
 * 裁剪图片
 */
class CutImageHandler : BaseBridgeHandler<BridgeImageReq>() {
    override fun getName(): String {
        return "cutImage"
    }

    override fun handle(
        source: BridgeSource,
        param: BridgeImageReq
    ): BridgeResponse {
        val path =
            DGServiceManager.requiredGet(IDGMediaService::class.java)
                .toFilePath(param.src)
        // A missing file here uses the parameter-range code, not the internal-error code.
        if (path.isNullOrEmpty() || !FileUtils.isFileExists(path)) {
            return BridgeResponse.ofError(ResultCode.PARAMETER_RANGE_ERROR.errCode, "文件不存在")
        }
        val width = param.width
        val height = param.height
        if (width <= 0 || height <= 0) {
            return BridgeResponse.ofError(
                ResultCode.PARAMETER_RANGE_ERROR.errCode,
                "参数错误,宽高必须大于0，width:$width  height:$height"
            )
        }
        val dx = param.dx
        val dy = param.dy
        if (dx < 0 || dy < 0) {
            return BridgeResponse.ofError(
                ResultCode.PARAMETER_RANGE_ERROR.errCode,
                "参数错误,dx dy需大于等于0，dx:$dx  dy:$dy"
            )
        }
        //不能大于原图
        val bitmap = ImageUtils.getBitmap(path)
            ?: return BridgeResponse.ofError(ResultCode.INNER_ERROR.errCode, "图片加载失败")
        // The offset must fall inside the bitmap. The bitmap is decoded first because only its
        // real size can decide this.
        if (dx >= bitmap.width || dy >= bitmap.height) {
            return BridgeResponse.ofError(
                ResultCode.PARAMETER_RANGE_ERROR.errCode,
                "参数错误,dx dy必须小与实际宽高，dx:$dx  dy:$dy width:$width  height:$height"
            )
        }

        // Width and height are clamped to what fits right of and below the offset. For example, a
        // 1000x800 image with dx 900 and width 300 gives newWidth min(300, 100) = 100. With dy 0
        // and height 500 it gives newHeight min(500, 800) = 500.
        val newWidth = width.coerceAtMost(bitmap.width - dx)
        val newHeight = height.coerceAtMost(bitmap.height - dy)
        // The final true asks ImageUtils to recycle the source bitmap after clipping, so it must
        // not be used after this call.
        val result = ImageUtils.clip(
            bitmap,
            dx,
            dy,
            newWidth,
            newHeight,
            true
        )
        // Unlike compressImage, no quality is passed to saveImage here.
        val bridgeImageResp = MediaHelper.saveImage(result, path);
        return if (bridgeImageResp != null) {
            BridgeResponse.ofData(
                mapOf(
                    "imageFile" to bridgeImageResp,
                )
            )
        } else {
            BridgeResponse.ofError(ResultCode.INNER_ERROR.errCode, "保存图片失败");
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

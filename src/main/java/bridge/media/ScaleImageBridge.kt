/*
 * Resizes a local image by a percentage and saves the result. The synchronous handle resolves src
 * to an existing file and validates the ratio. It then loads the bitmap, scales both sides and
 * hands the new bitmap with the source path to MediaHelper.saveImage. The callback overload only
 * adds the BridgeThread annotation and delegates to the base class.
 */
package bridge.media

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
 * 修改图片尺寸
 */
class ScaleImageBridge: BaseBridgeHandler<BridgeImageReq>() {

    override fun handle(source: BridgeSource, param: BridgeImageReq): BridgeResponse {
        val path = DGServiceManager.requiredGet(IDGMediaService::class.java).toFilePath(param.src)
        if(path.isNullOrEmpty() || !FileUtils.isFileExists(path)) {
            return BridgeResponse.failure(ResultCode.INNER_ERROR.errCode, "文件不存在")
        }
        val ratio = param.ratio
        // The ratio is a percent, accepted in the range (0,200]. For example, 50 halves each side
        // and 200 doubles it.
        if (ratio <= 0 || ratio > 200) {
            return BridgeResponse.failure(ResultCode.PARAMETER_RANGE_ERROR.errCode,"缩放比例要在(0,200]之间，当前：$ratio")
        }

        val bitmap = ImageUtils.getBitmap(path) ?: return BridgeResponse.failure(ResultCode.INNER_ERROR.errCode, "图片加载失败")
        // Integer arithmetic truncates. A width of 333 at ratio 50 gives 333*50/100 = 166, and a
        // very small image can scale down to 0.
        val width: Int = bitmap.width * ratio / 100
        val height: Int = bitmap.height * ratio / 100
        // The true flag lets ImageUtils.scale recycle the source bitmap once the scaled copy
        // exists.
        val newBitmap = ImageUtils.scale(bitmap, width, height, true)

        val img = MediaHelper.saveImage(newBitmap, path)
        // A non-null result from saveImage is returned under the key imageFile.
        return if (img != null) BridgeResponse.success(mapOf("imageFile" to img))
        else BridgeResponse.failure(ResultCode.INNER_ERROR.errCode, "保存图片失败")
    }

    @BridgeThread(thread = 2)
    override fun handle(source: BridgeSource, param: BridgeImageReq, callback: BridgeCallback) {
        super.handle(source, param, callback)
    }

    override fun getName(): String {
        return "scaleImage"
    }
}

/*
 * Serves the "captureScreen" bridge call by turning the calling web page view into a bitmap and
 * saving it as a JPEG file. The capture happens on the calling thread. Only the file write is
 * handed to TaskExecutor as a SaveBitmapTask. That task then reports either an "imageFile"
 * response or a failure through the same callback.
 */
package bridge.media

import android.graphics.Bitmap
import app.api.BridgeCallback
import app.api.BridgeSource
import f.f.threadpool.TaskExecutor
import app.bridge2.ResultCode
import app.bridge2.WebPageView
import app.bridge.event.BaseBridgeHandler
import app.media.MediaHelper
import com.blankj.utilcode.util.ImageUtils
import com.zendemex.library.router.impl.service.DGServiceManager
import com.zendemex.module.base.service.IDGMediaService
import com.zendemex.module.media.bean.BridgeImageResp
import org.json.JSONObject
import java.io.File

/**
 * 截图
 */
class CaptureScreenHandler : BaseBridgeHandler<JSONObject>() {

    override fun getName(): String {
        return "captureScreen"
    }

    override fun handle(
        source: BridgeSource,
        param: JSONObject,
        callback: BridgeCallback
    ) {
        // Only a WebPageView can be captured. Any other source fails at once with the
        // internal-error code.
        if (source !is WebPageView) {
            callback.onFail(ResultCode.INNER_ERROR.errCode, "截取图片失败")
            return
        }
        val imagePath = MediaHelper.createImageFileName()
        // optBoolean yields false when "fullScreen" is absent or not a boolean.
        val bitmap = source.captureView(param.optBoolean("fullScreen"))
        if (bitmap == null) {
            callback.onFail(ResultCode.INNER_ERROR.errCode, "截取图片失败")
            return
        } else {
            // The bitmap, target path and callback move into the task, so the callback may fire on
            // TaskExecutor's thread instead of the caller's.
            TaskExecutor.execute(SaveBitmapTask(bitmap, imagePath, callback))
        }
    }

    private class SaveBitmapTask(
        private val bitmap: Bitmap,
        private val path: String,
        private val callback: BridgeCallback
    ) : Runnable {
        override fun run() {
            val result = ImageUtils.save(bitmap, path, Bitmap.CompressFormat.JPEG, true)
            // On success the response carries the media service's scheme path for the file, its
            // byte length and the captured bitmap's width and height.
            if (result) {
                val file = File(path)
                callback.onSuccess(
                    mapOf(
                        "imageFile" to BridgeImageResp(
                            DGServiceManager.requiredGet(IDGMediaService::class.java).toSchemePath(file),
                            file.length(),
                            bitmap.width,
                            bitmap.height,
                        )
                    )
                )
            } else {
                callback.onFail(ResultCode.INNER_ERROR.errCode, "截取图片失败")
            }
        }

    }
}

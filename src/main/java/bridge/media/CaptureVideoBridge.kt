/*
 * Extracts one frame of a local video at a given second and returns it as a saved JPEG. handle
 * resolves the request path through the media service and reads the video duration with
 * MediaMetadataRetriever. It rejects times outside that duration, grabs the nearest frame and
 * writes it to a new image file. It then reports the file's scheme path, byte length and
 * dimensions through the callback. Each failure ends with callback.onFail followed by a return.
 */
package bridge.media

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import app.bridge.event.BaseBridgeHandler
import app.bridge2.ResultCode
import app.media.MediaHelper
import com.zendemex.library.router.impl.service.DGServiceManager
import com.zendemex.module.base.service.IDGMediaService
import com.zendemex.module.media.bean.BridgeImageResp
import com.zendemex.module.media.bean.BridgeVideoReq
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ImageUtils
import app.api.BridgeCallback
import app.api.BridgeSource
import app.api.BridgeThread
import java.io.File

/**
 * 获取视频帧数据
 */
class CaptureVideoBridge : BaseBridgeHandler<BridgeVideoReq>() {

    @BridgeThread(thread = 2)
    override fun handle(
        source: BridgeSource,
        param: BridgeVideoReq,
        callback: BridgeCallback
    ) {
        val path = param.path
        val realPath = DGServiceManager.requiredGet(IDGMediaService::class.java).toFilePath(path)
        // A path that cannot be resolved and a missing file both fail with the same code, so the
        // retriever is never created for them.
        if (realPath.isNullOrEmpty() || !FileUtils.isFileExists(realPath)) {
            callback.onFail(ResultCode.PARAMETER_RANGE_ERROR.errCode, "文件不存在")
            return
        }
        val r = MediaMetadataRetriever()
        r.setDataSource(realPath)
        //视频时间（ms）
        val duration = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION) ?: "0"
        // The duration is cut down to whole seconds. For example, 12750 ms gives end 12, so time
        // 12 passes and 13 fails. A missing duration key becomes "0", which leaves only time 0
        // allowed.
        val end = duration.toLong() / 1000
        val time = param.time
        if (time < 0 || time > end) {
            // The retriever is released on this early return too, not only after the frame is
            // taken.
            r.release()
            callback.onFail(
                ResultCode.PARAMETER_RANGE_ERROR.errCode,
                "时间超限,视频时长:$end, 获取时间:${param.time}"
            )
            return
        }
        // getFrameAtTime takes microseconds, so time 3 becomes 3000000.
        val timeUs = time.toLong() * 1000 * 1000  //转微秒
        // OPTION_CLOSEST asks for the frame nearest the time, not only the nearest sync frame.
        val option = MediaMetadataRetriever.OPTION_CLOSEST
        val bitmap = r.getFrameAtTime(timeUs, option)
        r.release()
        if (bitmap == null) {
            callback.onFail(ResultCode.INNER_ERROR.errCode, "获取视频帧失败")
            return
        }
        // The size is read before saving, because the final true passed to ImageUtils.save
        // recycles the bitmap.
        val width = bitmap.width
        val height = bitmap.height
        val imagePath = MediaHelper.createImageFileName()
        val save = ImageUtils.save(bitmap, imagePath, Bitmap.CompressFormat.JPEG, true)
        if (save) {
            // This path shadows the request path above and holds the scheme form of the new image
            // file.
            val path = DGServiceManager.requiredGet(IDGMediaService::class.java)
                .toSchemePath(imagePath)
            val f = File(imagePath)
            val data = BridgeImageResp(
                path, f.length(), width, height
            )
            callback.onSuccess(data)
        } else {
            callback.onFail(ResultCode.INNER_ERROR.errCode, "保存图片失败")
        }
    }

    override fun getName(): String {
        return "captureVideo"
    }

}

/*
 * Lets a bridge caller pick or record one video, and returns through the callback its scheme path,
 * a preview frame, duration, byte size and an optional JWT. handle builds an optional watermark
 * and opens one of two selectors. Both selectors report to the callback from createChooseCallback,
 * which picks the best path of the single chosen item and hands it to compressVideo. compressVideo
 * either passes the file straight on or re-encodes it with Mp4Composer behind a non-cancelable
 * loading dialog. buildVideoResponse then writes metadata, hashes the final file for the JWT,
 * extracts a frame and reports success or failure.
 */
package bridge.media

import android.media.CamcorderProfile
import android.os.Environment
import app.lib.common.util.FileUtils
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ScreenUtils
import app.logging.Logger
import app.core.base.media.picker.config.PictureMimeType
import app.core.base.media.picker.entity.LocalMedia
import app.core.base.media.picker.listener.MediaSelectCallback
import app.core.base.media.watermark.Watermark
import app.core.base.media.watermark.WatermarkBuilder
import app.base.watermark.model.WatermarkImage
import app.api.BridgeCallback
import app.api.BridgeSource
import app.bridge2.ResultCode
import app.bridge.event.BaseBridgeHandler
import app.media.MediaHelper
import app.media.MediaPicker
import app.video.compose.composer.Mp4Composer
import watermark.WatermarkOverlay
import com.zendemex.library.router.impl.service.DGServiceManager
import com.zendemex.library.uikit.DGLoadingDialog
import com.zendemex.module.base.service.IDGMediaService
import com.zendemex.module.media.bean.BridgeVideoReq
import com.zendemex.module.media.bean.BridgeVideoResp

/**
 * Bridge handler for the "chooseVideo" API.
 */

class ChooseVideoHandler : BaseBridgeHandler<BridgeVideoReq>() {

    /**
     * Both branches limit the pick to exactly one item and request compression. Both use
     * videoMaximumDuration as the selectable and the recordable length. The watermark is skipped
     * whenever the request yields no watermark list.
     */
    override fun handle(source: BridgeSource, param: BridgeVideoReq, callback: BridgeCallback) {

        val watermarks: List<WatermarkImage>? = MediaHelper.toWatermarks(param.watermarks)
        // watermark is null exactly when toWatermarks returns null, which is what both
        // skipWatermark calls below depend on.
        val watermark: Watermark? = watermarks?.let {
            WatermarkBuilder.create(source.context())
                .loadWatermarkImages(watermarks).build()
        }
        // A camera-only source goes to the picture selector with no quality setting. Any other
        // source opens the media selector with the camera enabled, the requested quality and the
        // camera-or-album flag.
        if (param.isSourceCamera) { // 录制视频
            MediaPicker.createPictureSelector(source.context(), PictureMimeType.ofVideo(), Environment.DIRECTORY_MOVIES)
                .compress(true)
                .maxSelectNum(1)
                .minSelectNum(1)
                .withWatermark(watermark)
                .skipWatermark(watermark == null)
                .videoMaxSecond(param.videoMaximumDuration)
                .recordVideoSecond(param.videoMaximumDuration)
                .forResult(createChooseCallback(source, param, callback))
        } else {
            MediaPicker.createMediaSelector(
                source.context(),
                PictureMimeType.ofVideo(),
                Environment.DIRECTORY_MOVIES
            )
                .enableCamera(true)
                .videoQuality(param.quality)
                .isCameraOrAlbum(param.isSourceCameraOrAlbum)
                .compress(true)
                .maxSelectNum(1)
                .minSelectNum(1)
                .withWatermark(watermark)
                .skipWatermark(watermark == null)
                .videoMaxSecond(param.videoMaximumDuration)
                .recordVideoSecond(param.videoMaximumDuration)
                .forResult(createChooseCallback(source, param, callback))
        }
    }

    fun createChooseCallback(source: BridgeSource, videoReq: BridgeVideoReq, callback: BridgeCallback): MediaSelectCallback<LocalMedia> {
        return object : MediaSelectCallback<LocalMedia> {
            override fun onResult(result: MutableList<LocalMedia>) {

                // Only the first item is read, since the selectors cap selection at one; an empty
                // list leaves filePath null and ends in the failure branch.
                val resultFile = if (result.isEmpty()) null else result[0]
                var filePath: String? = null
                if (resultFile != null) {
                    // Path order is: the compressed output when the item is marked compressed and
                    // has one, then path, then androidQPath, and availablePath last. For example,
                    // an uncompressed item with an empty path and a set androidQPath uses
                    // androidQPath.
                    val mediaFilePath =
                        if (resultFile.isCompressed && !resultFile.compressPath.isNullOrEmpty()) {
                            resultFile.compressPath
                        } else if (!resultFile.path.isNullOrEmpty()) {
                            resultFile.path
                        } else if (!resultFile.androidQPath.isNullOrEmpty()) {
                            resultFile.androidQPath
                        } else {
                            resultFile.availablePath
                        }
                    filePath = MediaHelper.resolveVideoPath(source.context(), mediaFilePath)
                }
                Logger.info("video filePath $filePath")
                // A null or empty result from resolveVideoPath is reported as INNER_ERROR with a
                // read-permission hint.
                if (filePath.isNullOrEmpty()) {
                    callback.onFail(
                        ResultCode.INNER_ERROR.errCode,
                        "读取媒体异常，请检查是否有读取权限"
                    )
                } else {
                    // An empty string is passed as originalFilePath; compressVideo decides whether
                    // the file is re-encoded.
                    compressVideo(source, videoReq, filePath, "", callback)
                }
            }

            /**
             * Closing the selector without a pick is reported as USER_CANCEL with its standard
             * message.
             */
            override fun onCancel() {
                callback.onFail(ResultCode.USER_CANCEL.errCode, ResultCode.USER_CANCEL.errMsg)
            }
        }
    }

    /**
     * latitude and longitude default to null, and sendVideoResponse never passes them, so on this
     * path the metadata and JWTs carry no location.
     */
    fun buildVideoResponse(
        source: BridgeSource,
        videoReq: BridgeVideoReq,
        filePath: String,
        originalFilePath: String,
        callback: BridgeCallback,
        latitude: Double? = null,
        longitude: Double? = null,
    ) {
        if (FileUtils.exists(filePath)) {
            // The first JWT is written into the file's metadata and exists only when the request
            // carries a jwtPayload.
            val videoJwt =
                videoReq.jwtPayload?.let { MediaHelper.createJwt(latitude, longitude, it) }
            val file = FileUtils.toFile(filePath)
            MediaHelper.setVideoMetadata(
                filePath,
                latitude,
                longitude,
                videoJwt
            )

            // The second JWT is built after the metadata write, so its sha256 covers the file as
            // it now stands; only this token is returned to the caller.
            val lastVideoJwt =
                videoReq.jwtPayload?.let {
                    MediaHelper.createJwt(
                        latitude,
                        longitude,
                        it,
                        sha256 = FileUtils.fileHash(file)
                    )
                }

            val videoScheme =
                DGServiceManager.requiredGet(IDGMediaService::class.java).toSchemePath(file)
            // videoReq.time is scaled by 1000 for the frame position, so time 2 asks for the frame
            // at 2000. framePath and the image size both come from whatever frame file results,
            // which may be null.
            val frameFile = MediaHelper.extractVideoFrame(
                filePath,
                MediaHelper.createVideoFramePath(),
                videoReq.time * 1000
            )
            val framePath = frameFile?.let {
                DGServiceManager.requiredGet(IDGMediaService::class.java).toSchemePath(it)
            }

            val duration = MediaHelper.getVideoDuration(filePath)
            val imageSize = MediaHelper.getImageSize(frameFile)
            // The byte length is read after the metadata write, so it matches the returned file.
            val videoSize = file.length()
            callback.onSuccess(
                BridgeVideoResp(
                    videoScheme,
                    framePath,
                    duration,
                    videoSize,
                    imageSize.first,
                    imageSize.second,
                    lastVideoJwt
                )
            )
        } else {
            callback.onFail(
                ResultCode.INNER_ERROR.errCode, "文件不存在:${filePath}"
            )
        }
    }

    /**
     * Only a high-quality request with no watermarks skips Mp4Composer; every other request is
     * re-encoded into a new compressed path.
     */
    fun compressVideo(
        source: BridgeSource,
        videoReq: BridgeVideoReq,
        filePath: String,
        originalFilePath: String,
        callback: BridgeCallback
    ) {
        val watermarks: List<WatermarkImage>? = MediaHelper.toWatermarks(videoReq.watermarks)
        if (watermarks == null && videoReq.isHighQuality) {
            sendVideoResponse(source, videoReq, filePath, originalFilePath, callback)
        } else {
            val destPath = MediaHelper.createCompressedPath()
            val mp4Composer = Mp4Composer(filePath, destPath)

            // High quality gives 720P if the device has that profile, and low quality gives LOW.
            // Everything else, including high quality on a device without 720P, stays at 480P. Any
            // choice the device lacks falls back to LOW.
            var camcorderQuality = CamcorderProfile.QUALITY_480P // 默认480P
            if (videoReq.isHighQuality && CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
                camcorderQuality = CamcorderProfile.QUALITY_720P
            } else if (videoReq.isLowQuality) {
                camcorderQuality = CamcorderProfile.QUALITY_LOW
            }

            if (!CamcorderProfile.hasProfile(camcorderQuality)) {
                camcorderQuality = CamcorderProfile.QUALITY_LOW // 默认LOW
            }
            // Output size follows the screen, not the profile. At LOW it is halved, so a 1080x2340
            // screen gives 540x1170.
            var videoWidth: Int = ScreenUtils.getScreenWidth()
            var videoHeight: Int = ScreenUtils.getScreenHeight()
            if (camcorderQuality == CamcorderProfile.QUALITY_LOW) {
                videoWidth = (videoWidth * 0.5f).toInt()
                videoHeight = (videoHeight * 0.5f).toInt()
            }
            // The dialog cannot be cancelled by the user and is hidden only in onCompleted and
            // onFailed.
            val loadingDialog = DGLoadingDialog()
            loadingDialog.setCancelable(false)
            loadingDialog.showLoading(
                ActivityUtils.getActivityByContext(source.context()),
                "mp4ComposerLoading"
            )
            // When watermark images exist they are drawn onto every frame through a
            // WatermarkOverlay filter.
            watermarks?.let {
                mp4Composer.filter(WatermarkOverlay(it))
            }
            // Only the audio bit rate comes from the chosen CamcorderProfile; the video dimensions
            // are the screen-based values above.
            mp4Composer
                .audioBitRate(
                    CamcorderProfile.get(camcorderQuality).audioBitRate
                )
                .size(videoWidth, videoHeight)
                .listener(object : Mp4Composer.Listener {
                    override fun onProgress(progress: Double) {

                    }

                    override fun onCompleted() {
                        // The input file is deleted before the response is built, and the response
                        // describes destPath, the re-encoded copy.
                        FileUtils.delete(filePath)
                        sendVideoResponse(source, videoReq, destPath, originalFilePath, callback)
                        loadingDialog.hideLoading()
                    }

                    override fun onCanceled() {

                    }

                    override fun onFailed(exception: Exception) {
                        loadingDialog.hideLoading()
                        // The failure message carries the composer exception's message.
                        callback.onFail(ResultCode.INNER_ERROR.errCode, "视频压缩失败:${exception.message}")
                    }

                    override fun onWrittenBytes(bytes: Long) {

                    }
                })
                .start()
        }
    }

    /**
     * Passes straight through to buildVideoResponse, leaving latitude and longitude at their null
     * defaults.
     */
    fun sendVideoResponse(
        source: BridgeSource,
        videoReq: BridgeVideoReq,
        filePath: String,
        originalFilePath: String,
        callback: BridgeCallback
    ) {
        buildVideoResponse(source, videoReq, filePath, originalFilePath, callback)
    }

    /**
     * Name under which the bridge dispatches this handler.
     */
    override fun getName(): String = "chooseVideo"

}

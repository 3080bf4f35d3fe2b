/*
 * Serves the "chooseImage" bridge call by opening either a camera picture selector or an album
 * media selector configured from a BridgeImageReq. The request's watermark images become a
 * Watermark passed to the picker, and editing is disabled whenever there is none. When the picker
 * returns, createResultCallback picks one path per item and resolves it. It then sends the list to
 * buildImageResults, directly or through processFilesWithLocation when addLocation is set.
 * buildImageResults applies the watermark images to each file, writes an image comment with an
 * optional JWT, and reports the existing files under "tempFiles".
 */
package bridge.media

import app.api.BridgeCallback
import app.api.BridgeSource
import app.logging.Logger
import app.core.base.media.picker.config.PictureMimeType as MediaType
import app.core.base.media.picker.entity.LocalMedia as MediaItem
import app.core.base.media.picker.listener.MediaSelectCallback as MediaResultListener
import app.core.base.media.watermark.Watermark
import app.core.base.media.watermark.WatermarkBuilder
import app.base.watermark.model.WatermarkImage
import app.bridge2.ResultCode
import app.bridge.event.BaseBridgeHandler
import app.media.MediaHelper
import app.media.MediaPicker
import com.blankj.utilcode.util.FileUtils
import com.zendemex.library.router.impl.service.DGServiceManager
import com.zendemex.module.base.service.IDGMediaService
import com.zendemex.module.media.bean.BridgeImageReq
import com.zendemex.module.media.bean.BridgeImageResp

class ChooseImageHandler : BaseBridgeHandler<BridgeImageReq>() {

    override fun getName(): String {
        return "chooseImage"
    }


    override fun handle(
        source: BridgeSource,
        param: BridgeImageReq,
        callback: BridgeCallback
    ) {

        // When toWatermarks gives null, watermark stays null, so the picker gets no watermark and
        // setDisableEdit(true).
        val watermarks: List<WatermarkImage>? = MediaHelper.toWatermarks(param.getWatermarks())
        val watermark: Watermark? = watermarks?.let {
            WatermarkBuilder.create(source.context())
                .loadWatermarkImages(it)
                .build()
        }
        // 拍照
        if (param.isSourceCamera()) {
            // The camera branch sets no compression, quality or finalize options. Only the camera
            // flag, watermark, edit flag, max count and listener are applied.
            MediaPicker.createPictureSelector(
                source.context(), MediaType.ofImage()
            )
                .setShowCamera(true)
                .setWatermark(watermark)
                .setDisableEdit(watermark == null)
                .setMaxCount(param.count)
                .setResultListener(createResultCallback(source, param, callback));
        } else {
            // The album branch starts with compression on at param.quality. The checks below may
            // override that.
            val config = MediaPicker.createMediaSelector(
                source.context(),
                MediaType.ofImage()
            )
                .setShowCamera(true)
                .setCompressEnabled(true)
                .setQuality(param.quality)
                .setCameraOrAlbum(param.isSourceCameraOrAlbum())
                .setWatermark(watermark)
                .setDisableEdit(watermark == null)
                .setMaxCount(param.count)
                .setFinalize(true)
            // 检测是否需要二次压缩
            if (param.isSizeCompressed()) {
                // Size compression with a quality strictly between 0 and NO_COMPRESSED keeps that
                // quality but turns the picker's own compression off. A quality of 0 leaves the
                // earlier settings unchanged.
                if (param.quality > 0 && param.quality < BridgeImageReq.NO_COMPRESSED) {
                    config.setQuality(param.quality).setCompressEnabled(false);
                }
            }
            // 无损模式
            if (param.isSizeOriginal()) {
                // Original mode runs after the size check, so it always ends with compression off,
                // even when size compression was also requested.
                config.setCompressEnabled(false).setFinalize(true);
            }
            config.setResultListener(createResultCallback(source, param, callback));
        }
    }

    /**
     * The returned listener captures source, param and callback, so each picker session reports to
     * the bridge call that opened it.
     */
    fun createResultCallback(
        source: BridgeSource,
        param: BridgeImageReq,
        callback: BridgeCallback
    ): MediaResultListener<MediaItem> {
        return object : MediaResultListener<MediaItem> {
            override fun onResult(result: List<MediaItem>) {
                val resultPathList: MutableList<String> = ArrayList()
                // Per item, a non-empty compressPath on a compressed item wins, then a non-empty
                // editPath on an edited item, then availablePath, then the raw path. For example,
                // an item that is both compressed and edited reports compressPath.
                result.forEach { mediaItem ->
                    var resultPath = when {
                        // 压缩后的路径
                        mediaItem.isCompressed && !mediaItem.compressPath
                            .isNullOrEmpty() -> mediaItem.compressPath
                        // 编辑后的路径
                        mediaItem.isEdited && !mediaItem.editPath
                            .isNullOrEmpty() -> mediaItem.editPath

                        !mediaItem.availablePath.isNullOrEmpty() -> mediaItem.availablePath
                        else -> mediaItem.path
                    }
                    // Each chosen path is passed through resolveImagePath with the source's
                    // context before it is collected.
                    resultPath =
                        MediaHelper.resolveImagePath(source.context(), resultPath)
                    resultPathList.add(resultPath)
                }
                Logger.info("filePathList size: ${resultPathList.size} data:${resultPathList}")
                // An empty selection is reported as a failure with a read-permission hint, never
                // as a success with an empty list.
                if (resultPathList.isEmpty()) {
                    callback.onFail(ResultCode.INNER_ERROR.errCode, "读取媒体异常，请检查是否有读取权限")
                    return
                }
                // 需要位置信息
                if (param.addLocation) {
                    // Both branches start with a new empty LinkedHashMap as originalFilePathMap.
                    processFilesWithLocation(
                        source,
                        param,
                        resultPathList,
                        LinkedHashMap(),
                        callback
                    )
                } else {
                    buildImageResults(
                        source,
                        param,
                        resultPathList,
                        LinkedHashMap(),
                        callback
                    )
                }
            }

            override fun onCancel() {
                // Cancelling the picker is reported as a failure with the generic internal-error
                // code and message.
                callback.onFail(ResultCode.INNER_ERROR.errCode, ResultCode.INNER_ERROR.errMsg)
            }
        }
    }

    /**
     * Forwards everything to buildImageResults and passes no coordinates, so lat and lon keep
     * their null defaults there.
     */
    fun processFilesWithLocation(
        source: BridgeSource,
        imageReq: BridgeImageReq,
        filePathList: List<String>,
        originalFilePathMap: Map<String, String>,
        callback: BridgeCallback,
    ) {
        buildImageResults(
            source,
            imageReq,
            filePathList,
            originalFilePathMap,
            callback
        )
    }

    /**
     * The watermark images are rebuilt from imageReq rather than taken from the picker
     * configuration. Paths are handled in order, and the response list keeps that order.
     */
    fun buildImageResults(
        source: BridgeSource,
        imageReq: BridgeImageReq,
        filePathList: List<String>,
        originalFilePathMap: Map<String, String>,
        callback: BridgeCallback,
        lat: Double? = null,
        lon: Double? = null
    ) {

        val watermarks: List<WatermarkImage>? = MediaHelper.toWatermarks(imageReq.getWatermarks())
        val bridgeFileList = ArrayList<BridgeImageResp>()
        filePathList.forEach { filePath ->
            // 加水印
            val watermarkedFile = watermarks?.let {
                // With watermarks present, the watermarked file is used. When watermarks is null
                // or addWatermarkToPath gives null, the original file is used.
                MediaHelper.addWatermarkToPath(filePath, it)
            }
            val result = watermarkedFile ?: FileUtils.getFileByPath(filePath)
            // Paths whose file does not exist are skipped without error. The call still succeeds,
            // even if tempFiles ends up shorter than the selection or empty.
            if (FileUtils.isFileExists(result)) {
                // This first JWT has no file hash, and it is the one written into the image
                // comment.
                val jwt =
                    imageReq.jwtPayload?.let { MediaHelper.createJwt(lat, lon, it) }
                MediaHelper.setImageComment(result.absolutePath, lat, lon, jwt)
                val file = FileUtils.getFileByPath(result.absolutePath)
                // The MD5 is read after setImageComment has written the file, so the returned JWT
                // matches the final bytes. Computing it earlier would hash content that the
                // comment write then changes.
                val jwtMd5 = imageReq.jwtPayload?.let { payload ->
                    MediaHelper.createJwt(lat, lon, payload, FileUtils.getFileMD5ToString(file))
                }
                val servicePath = DGServiceManager.requiredGet(IDGMediaService::class.java).toSchemePath(file)
                // Width and height come from getImageSize as a pair: first is the width, second is
                // the height.
                val imageSize = MediaHelper.getImageSize(file)
                bridgeFileList.add(
                    BridgeImageResp(
                        servicePath,
                        file.length(),
                        imageSize.first, imageSize.second, jwtMd5
                    )
                )
            }
        }
        callback.onSuccess(
            mapOf(
                "tempFiles" to bridgeFileList
            )
        )
    }
}

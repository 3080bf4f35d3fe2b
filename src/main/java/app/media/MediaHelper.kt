/*
 * Helpers that prepare local media for a bridge layer: saving and watermarking bitmaps, writing
 * EXIF comments and video metadata, copying paths or URIs into the media service's picture and
 * movie cache directories, signing a JWT over capture data, and probing image types, sizes, video
 * durations and frames. New file paths come from createImageFileName and createVideoFileName,
 * which place timestamped names in those cache directories. The output compression format is
 * chosen from the source's image type by the compressFormat helpers, so a saved image keeps its
 * PNG, WebP or JPEG family.
 */
package app.media

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import android.util.Base64
import app.base.watermark.model.WatermarkImage
import app.core.base.media.watermark.WatermarkBuilder
import app.convert.ConverterRegistry
import app.logging.Logger
import watermark.MetadataEditor
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.EncodeUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ImageUtils
import com.zendemex.library.base.FrameworkFacade
import com.zendemex.library.router.impl.service.DGServiceManager
import com.zendemex.module.base.service.IDGMediaService
import com.zendemex.module.media.bean.BridgeImageResp
import com.zendemex.module.media.bean.BridgeWatermark
import com.zendemex.module.network.DGJwtHelper
import io.jsonwebtoken.Jwts
import io.jsonwebtoken.SignatureAlgorithm
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.UUID

object MediaHelper {

    /**
     * The original path decides both the new file's extension and its compression format. On
     * success the result holds the service's scheme path for the new file, its size in bytes and
     * the bitmap's width and height; a failed save gives null.
     */
    fun saveImage(newBitmap: Bitmap, originalPath: String, quality: Int = 100): BridgeImageResp? {
        val extend = ImageUtils.getImageType(originalPath).value // 图片的类型
        val pathTarget = createImageFileName(extend) // 新生成图片的完整路径
        return if (ImageUtils.save(
                newBitmap,
                pathTarget,
                compressFormatOfPath(originalPath),
                quality,
                true
            )
        ) {
            val file = File(pathTarget) // 新生成的文件对象
            val localPath =
                DGServiceManager.requiredGet(IDGMediaService::class.java).toSchemePath(file)
            BridgeImageResp(localPath, file.length(), newBitmap.width, newBitmap.height)
        } else {
            null
        }
    }

    /**
     * 设置图片exif信息
     */
    fun setImageComment(filePath: String, lat: Double?, lon: Double?, comment: String?) {
        // Only the comment is written; EXIF is saved even when comment is null, and any failure is
        // logged, not thrown.
        try {
            val exifInt = ExifInterface(filePath) // 新图片的EXIF
            comment?.let {
                exifInt.setAttribute(ExifInterface.TAG_USER_COMMENT, comment)
            }
            exifInt.saveAttributes()
        } catch (e: Exception) {
            Logger.info("设置图片ExifInterface失败$e")
        }
    }

    fun setVideoMetadata(filePath: String, lat: Double?, lon: Double?, comment: String?) {
        // An editor is created only when both coordinates are present or the comment is non-empty,
        // so a call with neither leaves the file untouched and calls save on nothing.
        try {
            var metadata: MetadataEditor? = null
            if (lat != null && lon != null) {
                metadata = MetadataEditor(filePath).setLocation(lat, lon)
            }
            comment?.takeIf { it.isNotEmpty() }?.let {
                if (metadata == null) {
                    metadata = MetadataEditor(filePath)
                }
                metadata = metadata?.setDescription(it)
            }
            metadata?.save()
        } catch (e: Exception) {
            Logger.info("设置视频MetaData失败${e}")
        }
    }

    /**
     * 给图片添加水印
     */
    fun addWatermark(
        file: File,
        watermarks: List<WatermarkImage>?,
        outputPath: String?
    ): File? {
        // Null or empty watermarks return the input file itself, with no copy made.
        if (watermarks.isNullOrEmpty()) {
            return file
        }
        val originBitmap = ImageUtils.getBitmap(file)
        // 从文件中读取照片exif中的方向信息
        val degree = ImageUtils.getRotateDegree(file.absolutePath);
        // Rotating by the EXIF degree first places the watermarks on the upright image rather than
        // on the raw sensor orientation.
        val sourceBitmap = if (degree>0){
            ImageUtils.rotate(originBitmap,degree,0f,0f,true)
        }else  originBitmap

        val bitmapResult = WatermarkBuilder.create(
            FrameworkFacade.environment.app,
            sourceBitmap
        )
            .loadWatermarkImages(watermarks).watermark.bitmap
        // With no outputPath the result sits beside the source with a millisecond suffix, e.g.
        // /a/photo.jpg becomes /a/photo_1700000000000.jpg.
        var fileTarget = outputPath ?: (FileUtils.getDirName(file) +
                FileUtils.getFileNameNoExtension(file) + "_" + System.currentTimeMillis() +
                "." + FileUtils.getFileExtension(file))

        return if (ImageUtils.save(bitmapResult, fileTarget, compressFormatOfFile(file))) {
            FileUtils.getFileByPath(fileTarget)
        } else {
            null
        }
    }


    fun addWatermarkToPath(
        filePath: String,
        watermarks: List<WatermarkImage>?,
        outputPath: String? = null
    ): File? {
        // A path with no file behind it yields null instead of reaching addWatermark.
        FileUtils.getFileByPath(filePath)?.let {
            return addWatermark(it, watermarks, outputPath)
        }
        return null
    }

    /**
     * Base64解码
     */
    fun decodeBase64(base64: String): ByteArray {
        // A data-URI prefix is dropped by keeping the text after the first comma, e.g.
        // "data:image/png;base64,AAAA" decodes "AAAA"; text with no comma is decoded whole.
        return EncodeUtils.base64Decode(if (base64.contains(",")) base64.split(",")[1] else base64)
    }

    /**
     * 创建jwt
     */
    fun createJwt(
        lat: Double?,
        lon: Double?,
        properties: MutableMap<String, Any?>?,
        md5: String? = null,
        sha256: String? = null
    ): String {
        // An empty secret returns an empty string instead of a token, so callers must treat "" as
        // no token.
        val appSecret = DGJwtHelper.getJwtSecret()
        val appKey = DGJwtHelper.getJwtKey()
        if (TextUtils.isEmpty(appSecret)) {
            Logger.info("----->配置appSecret不存在")
            return ""
        }
        // the JWT signature algorithm we will be using to sign the token
        var signatureAlgorithm = SignatureAlgorithm.HS256;
        // The jjwt String overload of signWith takes a Base64 key, so the secret's own bytes end
        // up as the HMAC key.
        val apiKeySecretBytes = Base64.encodeToString(appSecret.toByteArray(), Base64.URL_SAFE);
        val headerParams: MutableMap<String, Any> = HashMap<String, Any>();
        headerParams.put("alg", signatureAlgorithm.value);
        headerParams.put("typ", "JWT");
        // When properties is given, the claims are written into that same map, so the caller sees
        // the added keys afterwards.
        var params = properties ?: mutableMapOf<String, Any?>()
        // iat, nbf, exp and lbs are filled only when absent, with iat in seconds; md5, sha256 and
        // appKey always overwrite.
        if (!params.containsKey("iat")) {
            params["iat"] = System.currentTimeMillis() / 1000
        }
        if (!params.containsKey("nbf")) {
            params["nbf"] = 0
        }
        if (!params.containsKey("exp")) {
            params["exp"] = 64092211200
        }
        if (!params.containsKey("lbs") && lat != null && lon != null) {
            // The location claim is a single string, e.g. lat 30.5 and lon 114.3 give "30.5,
            // 114.3".
            params["lbs"] = "$lat, $lon"
        }
        md5?.let {
            params["md5"] = md5
        }
        sha256?.let {
            params["sha256"] = sha256
        }
        params["appKey"] = appKey
        var  bodyStr:String? = null
        try {
            bodyStr = ConverterRegistry.getInstance().getConverter().convert(params)
        }catch (e:Exception){
            Logger.info("-----生成JWT出错")
        }
        return Jwts.builder().setHeader(headerParams).setPayload(bodyStr)
            .signWith(signatureAlgorithm, apiKeySecretBytes).compact()
    }



    /**
     * Four routes: a path already under pictureDir is returned as is; a file URI whose path is in
     * pictureDir returns that path, else it is copied there under its own file name; a content URI
     * is streamed into a new timestamped file; any other path is copied into pictureDir.
     */
    fun resolveImagePath(
        context: Context,
        path: String,
        pictureDir: String = DGServiceManager.requiredGet(IDGMediaService::class.java)
            .cacheDir(Environment.DIRECTORY_PICTURES)
    ): String {
        if (path.startsWith(pictureDir)) {
            return path
        }
        val pathTarget = pictureDir + File.separator + FileUtils.getFileName(path)
        if (path.startsWith("file")) {
            val uri = Uri.parse(path)
            if (uri.path.toString().startsWith(pictureDir)) {
                return uri.path.toString()
            } else {
                FileUtils.copy(uri.path.toString(), pathTarget)
                return pathTarget
            }
        }
        if (path.startsWith("content")) {
            val file = createImageFileName()
            FileIOUtils.writeFileFromIS(file, context.contentResolver.openInputStream(Uri.parse(path)))
            return file
        }
        FileUtils.copy(path, pathTarget)
        return pathTarget
    }

    /**
     * Follows the same four routes as resolveImagePath, but the default directory is the movies
     * cache and content URIs get an MP4 name.
     */
    fun resolveVideoPath(
        context: Context,
        path: String,
        pictureDir: String = DGServiceManager.requiredGet(IDGMediaService::class.java)
            .cacheDir(Environment.DIRECTORY_MOVIES)
    ): String {
        if (path.startsWith(pictureDir)) {
            return path
        }
        val pathTarget = pictureDir + File.separator + FileUtils.getFileName(path)
        if (path.startsWith("file")) {
            val uri = Uri.parse(path)
            if (uri.path.toString().startsWith(pictureDir)) {
                return uri.path.toString()
            } else {
                FileUtils.copy(uri.path.toString(), pathTarget)
                return pathTarget
            }
        }
        if (path.startsWith("content")) {
            val file = createVideoFileName()
            FileIOUtils.writeFileFromIS(file, context.contentResolver.openInputStream(Uri.parse(path)))
            return file
        }
        FileUtils.copy(path, pathTarget)
        return pathTarget
    }

    fun generateRandomId(): String {
        // The 32-character MD5 hex of a random UUID is cut to its middle 16 characters, indices 8
        // to 23, and lowercased.
        return EncryptUtils.encryptMD5ToString(UUID.randomUUID().toString())
            .substring(8, 24)
            .lowercase(Locale.ROOT)
    }

    fun createImageFileName(type: String = "jpg"): String {
        // The 17-digit pattern reaches milliseconds, so two calls within the same millisecond
        // return the same path.
        val timeStamp: String =
            SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault()).format(System.currentTimeMillis())
        val cachePath =
            DGServiceManager.requiredGet(IDGMediaService::class.java).cacheDir(Environment.DIRECTORY_PICTURES)
        return "${cachePath}${File.separator}IMG_$timeStamp.$type"
    }

    /** A new JPEG path in the pictures cache, for a video's thumbnail frame. */
    fun createVideoFramePath(): String = createImageFileName()

    /** A new MP4 path in the movies cache, for a re-encoded video. */
    fun createCompressedPath(): String = createVideoFileName()

    fun createVideoFileName(type: String = "mp4"): String {
        val timeStamp: String =
            SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault()).format(System.currentTimeMillis())
        val storageDir =
            DGServiceManager.requiredGet(IDGMediaService::class.java).cacheDir(Environment.DIRECTORY_MOVIES)
        return "${storageDir}${File.separator}VID_${timeStamp}.$type"
    }

    /**
     * 将图片类型转换为压缩类型
     */
    fun toCompressFormat(type: ImageUtils.ImageType): Bitmap.CompressFormat {
        // PNG keeps PNG, WebP uses lossless WebP from API 30 (R) onward and plain WebP below, and
        // every other type, including GIF and unknown, becomes JPEG.
        val format =
            when (type) {
                ImageUtils.ImageType.TYPE_PNG -> Bitmap.CompressFormat.PNG
                ImageUtils.ImageType.TYPE_WEBP -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        Bitmap.CompressFormat.WEBP_LOSSLESS
                    } else {
                        Bitmap.CompressFormat.WEBP
                    }
                }
                else -> Bitmap.CompressFormat.JPEG
            }
        return format
    }

    /**
     * 文件转压缩类型
     */
    fun compressFormatOfFile(file: File): Bitmap.CompressFormat {
        // Applies the same mapping as toCompressFormat, with the type read from the file.
        val type = ImageUtils.getImageType(file)
        return when (type) {
            ImageUtils.ImageType.TYPE_PNG -> Bitmap.CompressFormat.PNG
            ImageUtils.ImageType.TYPE_WEBP -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    Bitmap.CompressFormat.WEBP_LOSSLESS
                } else {
                    Bitmap.CompressFormat.WEBP
                }
            }
            else -> Bitmap.CompressFormat.JPEG
        }
    }


    fun compressFormatOfPath(filePath: String): Bitmap.CompressFormat {
        // Applies the same mapping as toCompressFormat, with the type looked up from the path.
        return when (ImageUtils.getImageType(filePath)) {
            ImageUtils.ImageType.TYPE_PNG -> Bitmap.CompressFormat.PNG
            ImageUtils.ImageType.TYPE_WEBP -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    Bitmap.CompressFormat.WEBP_LOSSLESS
                } else {
                    Bitmap.CompressFormat.WEBP
                }
            }
            else -> Bitmap.CompressFormat.JPEG
        }
    }

    /**
     * 通过BYTE转压缩类型
     */
    fun compressFormatOfBytes(imageByteArray: ByteArray): Bitmap.CompressFormat {
        // The type comes from the byte signature, not from any file name.
        val type = detectImageType(imageByteArray)
        return toCompressFormat(type)
    }

    /**
     * 获取一个图片文件的尺寸
     */
    fun getImageSize(file: File?): Pair<Int, Int> {
        // A null or missing file gives (0, 0), so a zero size means nothing could be read.
        if (file == null || !FileUtils.isFileExists(file)) {
            return Pair(0, 0)
        }
        val options = BitmapFactory.Options()
        // Bounds-only decoding reads the header without allocating pixels; if decoding fails,
        // Android reports -1 for both sides.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(file.absolutePath, options)
        return Pair(options.outWidth, options.outHeight)
    }

    /**
     * 根据字节内容的十六进制特征判断图片类型
     */
    fun detectImageType(bytes: ByteArray): ImageUtils.ImageType {
        // Each signature must start the bytes, and the first match in this order wins.
        val hex = ConvertUtils.bytes2HexString(bytes).uppercase(Locale.ROOT)
        // The hex string covers the whole array, so callers can pass just the header bytes to keep
        // it short.
        return when {
            hex.startsWith("FFD8FF") -> ImageUtils.ImageType.TYPE_JPG
            hex.startsWith("89504E47") -> ImageUtils.ImageType.TYPE_PNG
            hex.startsWith("47494638") -> ImageUtils.ImageType.TYPE_GIF
            hex.startsWith("49492A00") || hex.startsWith("4D4D002A") -> ImageUtils.ImageType.TYPE_TIFF
            hex.startsWith("424D") -> ImageUtils.ImageType.TYPE_BMP
            hex.startsWith("52494646") && hex.endsWith("57454250") -> ImageUtils.ImageType.TYPE_WEBP
            hex.startsWith("00000100") || hex.startsWith("00000200") -> ImageUtils.ImageType.TYPE_ICO
            else -> ImageUtils.ImageType.TYPE_UNKNOWN
        }
    }

    /**
     * Duration is in milliseconds; a missing file, an absent key or any exception gives 0.
     */
    fun getVideoDuration(videoPath: String): Long {
        if (!FileUtils.isFileExists(videoPath)) {
            return 0
        }
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(videoPath)
            val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            duration?.toLong() ?: 0
        } catch (e: Exception) {
            0
        } finally {
            // Release errors are swallowed so they cannot replace the computed result.
            try {
                retriever.release()
            } catch (e: Exception) {
            }
        }
    }

    fun extractVideoFrame(videoPath: String, saveToPath: String, timeMs: Int?): File? {
        if (!FileUtils.isFileExists(videoPath)) {
            return null
        }
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(videoPath)
            val frame =
                if (timeMs != null && timeMs > 0) {
                    val durationString =
                        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    val duration = durationString?.toLong() ?: 0
                    // The frame at timeMs, passed in microseconds.
                    if (duration >= timeMs) {
                        // Milliseconds become microseconds here, e.g. 1500 ms is 1,500,000 µs;
                        // OPTION_CLOSEST asks for the nearest frame rather than the nearest sync
                        // frame.
                        retriever.getFrameAtTime(
                            timeMs * 1000L,
                            MediaMetadataRetriever.OPTION_CLOSEST
                        )
                    } else {
                        null
                    }
                } else {
                    // With no positive timeMs, the retriever picks its default frame.
                    retriever.getFrameAtTime()
                }
            // The frame is always written as JPEG, whatever the extension of saveToPath.
            if (ImageUtils.save(frame, saveToPath, Bitmap.CompressFormat.JPEG, true)) {
                FileUtils.getFileByPath(saveToPath)
            } else {
                null
            }
        } catch (e: Exception) {
            null
        } finally {
            try {
                retriever.release()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Returns null for null or empty input, but a non-empty input whose entries all fail still
     * gives an empty list.
     */
    fun toWatermarks(watermarks: List<BridgeWatermark>?): List<WatermarkImage>? {
        if (watermarks.isNullOrEmpty()) {
            return null
        }
        // An entry is dropped when its image is null or empty, fails to decode or yields no
        // bitmap, so the output can be shorter than the input.
        return watermarks.mapNotNull {
            if (!it.image.isNullOrEmpty()) {
                try {
                    // The data-URI prefix is stripped as in decodeBase64, using NO_WRAP decoding.
                    val imageByteArray = Base64.decode(
                        if (it.image!!.contains(",")) {
                            it.image!!.split(",")[1]
                        } else {
                            it.image
                        },
                        Base64.NO_WRAP
                    )
                    val bmp = ImageUtils.getBitmap(
                        imageByteArray, 0
                    )
                    // Position, offsets and design size are carried over unchanged from the bridge
                    // entry.
                    bmp?.let { it2 ->
                        WatermarkImage(it2).position(it.position).x(it.x).y(it.y)
                            .designSize(it.designSize)
                    }
                } catch (e: Exception) {
                    null
                }
            } else {
                null
            }
        }
    }
}

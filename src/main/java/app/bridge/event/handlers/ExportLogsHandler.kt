/*
 * Answers the "exportLogs" bridge call by copying or zipping one module's logs into the media
 * service's documents cache directory, then returns a scheme path to the result. handle
 * upper-cases the "module" parameter and picks one of four export routines. Each routine answers
 * through the callback, calling onSuccess with a map whose only key is "path". Only after that, if
 * needShare is set, does it open a share chooser through shareFile, so the reply goes out before
 * any sharing starts.
 */
package app.bridge.event.handlers

import android.content.Context
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import androidx.core.content.FileProvider
import app.bridge2.ResultCode
import app.bridge.event.BaseBridgeHandler
import com.zendemex.library.router.impl.service.DGServiceManager
import com.zendemex.module.base.service.IDGMediaService
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ZipUtils
import app.api.BridgeCallback
import app.api.BridgeSource
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.HashMap
import java.util.Locale

/**
 * Bridge handler 导出日志
 */
class ExportLogsHandler : BaseBridgeHandler<JSONObject>() {

    override fun getName() = "exportLogs"

    /**
     * Copies the log named after today's date (pattern yyyy-MM-dd in the default locale, plus
     * .log.txt) from the log folder of the external files dir into crypto_module/temp_sdkLog. It
     * then zips the whole crypto_module directory into netcaLog.zip.
     */
    fun exportCaLog(source: BridgeSource, param: JSONObject, callback: BridgeCallback, needShare: Boolean) {
        val date = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val fileName = date.format(System.currentTimeMillis()) + ".log.txt"

        val logPath = "${source.context().getExternalFilesDir("")}/log/$fileName"

        // baseDir, not saveDir, is what gets zipped, so the archive holds everything under
        // crypto_module along with the copied log.
        var baseDir = "${ source.context().filesDir}/crypto_module"

        var saveDir  = "$baseDir/temp_sdkLog"
        FileUtils.createOrExistsDir(saveDir)
        //将日志拷贝到/crypto_module/temp_sdkLog中
        FileUtils.copy(logPath,"$saveDir/$fileName")

        try { //zip到 documents 缓存目录下的 netcaLog.zip
            val cachePath = DGServiceManager.requiredGet(IDGMediaService::class.java).cacheDir(Environment.DIRECTORY_DOCUMENTS) + "/netcaLog.zip"
            ZipUtils.zipFile(baseDir, cachePath)
            val result = HashMap<String, Any?>()
            // The caller gets the path as converted by toSchemePath, not the raw file path.
            val path = DGServiceManager.requiredGet(IDGMediaService::class.java).toSchemePath(cachePath)
            result["path"] = path
            callback.onSuccess(result)

            // Sharing runs after onSuccess, so the bridge reply never waits on the chooser.
            if(needShare){
                shareFile(source.context(),cachePath,"网证通CA日志")
            }

        } catch (e: Exception) {
            callback.onFail(ResultCode.INNER_ERROR.errCode, "压缩文件异常:${e.message}")
        }
    }

    /**
     * Unlike the other routines, this copies the single smf.log file from filesDir as it is, under
     * the same name, without zipping.
     */
    fun exportGmcaLog(source: BridgeSource, param: JSONObject, callback: BridgeCallback, needShare: Boolean) {

        try {
            val logPath = source.context().filesDir.absolutePath + File.separator + "smf.log"
            // The file is copied only when FileUtils.isFileExists(logPath) is true. Otherwise the failure message
            // carries the checked path.
            if (FileUtils.isFileExists(logPath)) {
                val cachePath = DGServiceManager.requiredGet(IDGMediaService::class.java).cacheDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + "smf.log"
                FileUtils.copy(logPath, cachePath)

                val result = HashMap<String, Any?>()
                result["path"] = DGServiceManager.requiredGet(IDGMediaService::class.java).toSchemePath(cachePath)
                callback.onSuccess(result)

                if (needShare) {
                    shareFile(source.context(), cachePath, "国脉CA日志")
                }

            } else {
                callback.onFail(ResultCode.INNER_ERROR.errCode, "日志文件[${logPath}]不存在")
            }
        } catch (e: Exception) {
            callback.onFail(ResultCode.INNER_ERROR.errCode, "获取日志异常:${e.message}")
        }
    }

    /**
     * Zips the HWCloudLink/App folder under filesDir into HWCloudLinkLog.zip, and fails with the
     * checked path when that folder does not exist.
     */
    fun exportHwCloudLinkLog(source: BridgeSource, param: JSONObject, callback: BridgeCallback, needShare: Boolean) {
        try {
            val appLogPath = "${source.context().filesDir.absolutePath}${File.separator}" + "HWCloudLink${File.separator}" + "App"
            if (FileUtils.isFileExists(appLogPath)) {
                val cachePath = DGServiceManager.requiredGet(IDGMediaService::class.java).cacheDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + "HWCloudLinkLog.zip"
                ZipUtils.zipFile(appLogPath, cachePath)
                val result = HashMap<String, Any?>()
                result["path"] = DGServiceManager.requiredGet(IDGMediaService::class.java).toSchemePath(cachePath)
                callback.onSuccess(result)

                if (needShare) {
                    shareFile(source.context(), cachePath, "HWCloudLink日志")
                }
            } else {
                callback.onFail(ResultCode.INNER_ERROR.errCode, "HWCloudLink日志文件[${appLogPath}]不存在")
            }
        } catch (e: IOException) {
            // Only IOException is caught here; other exceptions propagate out of the method.
            e.printStackTrace()
            callback.onFail(ResultCode.INNER_ERROR.errCode, "HWCloudLink log异常:${e.message}")
        }
    }


    /**
     * Zips the nim/log folder under the external cache dir into NIMSDKLog.zip.
     */
    fun exportNimsdkLog(source: BridgeSource, param: JSONObject, callback: BridgeCallback, needShare: Boolean) {
        try {
            // cache目录
            var externalCacheDir = source.context().externalCacheDir?.canonicalPath
            // When externalCacheDir is null or empty, the folder is looked for instead under the
            // external storage root, in a directory named after the package.
            if (TextUtils.isEmpty(externalCacheDir)) {
                externalCacheDir = Environment.getExternalStorageDirectory().toString() + "/" + source.context().packageName
            }

            var appLogPath = externalCacheDir?.let { "$it/nim/log" }
            if (FileUtils.isFileExists(appLogPath)) {
                val cachePath = DGServiceManager.requiredGet(IDGMediaService::class.java).cacheDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + "NIMSDKLog.zip"
                ZipUtils.zipFile(appLogPath, cachePath)
                val result = HashMap<String, Any?>()
                result["path"] = DGServiceManager.requiredGet(IDGMediaService::class.java).toSchemePath(cachePath)
                callback.onSuccess(result)

                if (needShare) {
                    shareFile(source.context(), cachePath, "NIMSDK日志")
                }
            } else {
                callback.onFail(ResultCode.INNER_ERROR.errCode, "NIMSDK日志文件[${appLogPath}]不存在")
            }
        } catch (e: IOException) {
            e.printStackTrace()
            callback.onFail(ResultCode.INNER_ERROR.errCode, "NIMSDK log异常:${e.message}")
        }
    }

    /**
     * The module name is matched case-insensitively by upper-casing with Locale.ROOT, so "gmca"
     * becomes "GMCA" under any device locale. A missing module yields an empty string and lands in
     * the unsupported branch. A missing needShare reads as false.
     */
    override fun handle(source: BridgeSource, param: JSONObject, callback: BridgeCallback) {
        val module = param.optString("module")
        val moduleName = module.uppercase(Locale.ROOT)

        val needShare = param.optBoolean("needShare")

        when (moduleName) {

            "CA" -> {
                exportCaLog(source, param, callback, needShare)
            }

            "GMCA" -> {
                exportGmcaLog(source, param, callback, needShare)
            }

            "HWCLOUDLINK" -> {
                exportHwCloudLinkLog(source, param, callback, needShare)
            }
            "NIMSDK" -> {
                exportNimsdkLog(source, param, callback, needShare)
            }
            
            else -> {
                callback.onFail(ResultCode.INVALID_PARAMETER_TYPE.errCode, "不支持module: $moduleName")
            }
        }
    }

    /**
     * Opens a system chooser, titled with title, for sending the file at path as an EXTRA_STREAM
     * attachment.
     */
    fun shareFile(context: Context, path : String ,title: String) {
        // When FileUtils.isFileExists(path) is false, nothing is shared and the caller is not told.
        if (FileUtils.isFileExists(path)) {
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            val cachedFile = File(path)
            val shareFile: Uri
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //7.0以上使用共享调用文件
                // The authority is the package name plus ".provider", which must match a
                // FileProvider declared for the app; otherwise getUriForFile throws.
                shareFile = FileProvider.getUriForFile(context.applicationContext, context.packageName+".provider", cachedFile)
                //将文件转换成FileProvider模式的uri格式
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } else {
                shareFile = Uri.fromFile(cachedFile)
            }
            shareIntent.putExtra(Intent.EXTRA_STREAM, shareFile)
            try {
                val media = MediaMetadataRetriever()
                media.setDataSource(path)
                val type = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE)
                shareIntent.type = type
            } catch (e: Exception) {
                shareIntent.type = "*/*"
            }
            // Assigning flags wipes the read-permission flag added for the content URI, so the
            // next line adds it back; the order of these two lines matters.
            shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            context.startActivity(Intent.createChooser(shareIntent, title))
        }

    }
}

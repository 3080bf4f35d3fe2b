/*
 * Synchronous bridge handler with four steps. It maps the scheme path {src} to a real file, checks
 * that the file exists, turns it into a system URI and fires an ACTION_VIEW intent. Each step can
 * fail, and each failure returns its own BridgeResponse: empty src, missing file, a file that
 * cannot be shared, or no app able to view it.
 */
package bridge.media

import android.content.ActivityNotFoundException
import android.content.Intent
import android.webkit.MimeTypeMap
import app.api.BridgeResponse
import app.api.BridgeSource
import app.bridge.event.BaseBridgeHandler
import app.bridge2.ResultCode
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FileUtils
import com.zendemex.library.router.impl.service.DGServiceManager
import com.zendemex.module.base.service.IDGMediaService
import org.json.JSONObject
import java.io.File

/**
 * 打开文件: opens the file at scheme path {src} in another app through the FileProvider; {mimeType}
 * defaults to the one of the file's extension.
 */
class OpenFileHandler : BaseBridgeHandler<JSONObject>() {

    override fun getName(): String = "openFile"

    override fun handle(source: BridgeSource, param: JSONObject): BridgeResponse {
        val src = param.optString("src")
        // optString never returns null, so this in effect rejects only a missing or empty src.
        if (src.isNullOrEmpty()) {
            return BridgeResponse.failure(ResultCode.NON_EMPTY_PARAMETER.errCode, "src不可为空")
        }
        val mediaService = DGServiceManager.requiredGet(IDGMediaService::class.java)
        val path = mediaService.toFilePath(src)
        // A scheme path the media service cannot map yields a null or empty path and is reported
        // as a missing file.
        if (path.isNullOrEmpty() || !FileUtils.isFileExists(path)) {
            return BridgeResponse.failure(ResultCode.FAILED_TO_LOAD_RESOURCE.errCode, "文件 $src 不存在")
        }
        val uri = mediaService.toSystemUri(File(path))
            ?: return BridgeResponse.failure(ResultCode.INNER_ERROR.errCode, "文件 $src 无法共享")
        val mimeType = param.optString("mimeType").ifEmpty {
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtils.getFileExtension(path)) ?: "*/*"
        }
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, mimeType)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val activity = ActivityUtils.getActivityByContext(source.context())
        return try {
            if (activity != null) {
                activity.startActivity(intent)
            } else {
                // Starting an activity from a non-activity context needs NEW_TASK.
                source.context().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
            BridgeResponse.success()
        } catch (e: ActivityNotFoundException) {
            BridgeResponse.failure(ResultCode.INNER_ERROR.errCode, "没有可以打开此文件的应用")
        }
    }
}

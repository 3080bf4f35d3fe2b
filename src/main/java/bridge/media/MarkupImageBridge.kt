/*
 * Opens an image editor for marking up a local image and reports the edited file back to the
 * bridge. handle reads the titles, src and the album flag from the JSON request, then resolves src
 * to a file path and checks that the file exists. openMarkupEditor configures and launches the
 * editor with a MarkupImageCallback. The result arrives later through one of that callback's three
 * methods rather than when handle returns.
 */
package bridge.media

import android.content.Context
import android.os.Environment
import app.bridge.event.BaseBridgeHandler
import app.bridge2.ResultCode
import app.media.MediaPicker
import doodle.ImageEditorFactory
import com.zendemex.library.router.impl.service.DGServiceManager
import com.zendemex.module.base.service.IDGMediaService
import com.zendemex.module.media.bean.BridgeImageResp
import com.blankj.utilcode.util.FileUtils
import app.api.BridgeCallback
import app.api.BridgeSource
import app.api.BridgeThread
import com.zendemex.library.media.model.entity.EditResult
import org.json.JSONObject

/**
 * 标记图片
 */
class MarkupImageBridge : BaseBridgeHandler<JSONObject>() {

    @BridgeThread(thread = 2)
    override fun handle(source: BridgeSource, param: JSONObject, callback: BridgeCallback) {
        val src = param.optString("src")
        val closeTitle = param.optString("closeTitle")
        val doneTitle = param.optString("doneTitle")
        // saveToAlbum defaults to true when the key is absent. optString returns an empty string,
        // not null, for missing titles.
        val saveToAlbum = param.optBoolean("saveToAlbum", true)

        val path =
            DGServiceManager.requiredGet(IDGMediaService::class.java).toFilePath(src)
        if (path.isNullOrEmpty() || !FileUtils.isFileExists(path)) {
            // A missing file is reported with INNER_ERROR here, whereas CaptureVideoBridge uses
            // PARAMETER_RANGE_ERROR for the same case.
            callback.onFail(ResultCode.INNER_ERROR.errCode, "文件不存在")
            return
        }
        openMarkupEditor(source.context(), closeTitle, doneTitle, path, saveToAlbum, callback)
    }

    private fun openMarkupEditor(
        context: Context,
        closeTitle: String?,
        doneTitle: String?,
        path: String?,
        saveToAlbum: Boolean,
        callback: BridgeCallback
    ) {
        // Edited images are written to the media service's cache directory for DIRECTORY_PICTURES.
        // Copying to the album depends on setSaveToAlbum.
        MediaPicker
            .createImageEditor(context)
            .setSavePath(DGServiceManager.requiredGet(IDGMediaService::class.java).cacheDir(Environment.DIRECTORY_PICTURES))
            .setSaveToAlbum(saveToAlbum)
            .setImagePath(path)
            .setTitleLeft(closeTitle)
            .setTitleRight(doneTitle)
            .launch(MarkupImageCallback(callback))
    }

    override fun getName(): String {
        return "markupImage"
    }

    /**
     * Maps the editor outcomes onto the bridge callback. A cancel becomes USER_CANCEL with its
     * standard message, a save becomes success, and an error passes its text through with
     * INNER_ERROR.
     */
    internal class MarkupImageCallback(private val callback: BridgeCallback) : ImageEditorFactory.DoodleListener {
        override fun onCancel() {
            callback.onFail(ResultCode.USER_CANCEL.errCode, ResultCode.USER_CANCEL.errMsg)
        }

        override fun onSaved(mediaFile: EditResult) {
            val path =
                DGServiceManager.requiredGet(IDGMediaService::class.java).toSchemePath(mediaFile.path)
            val data = BridgeImageResp(path, mediaFile.size, mediaFile.width, mediaFile.height)
            // The result is wrapped under the key imageFile, unlike CaptureVideoBridge, which
            // returns the BridgeImageResp directly.
            callback.onSuccess(mapOf("imageFile" to data))
        }

        override fun onError(err: String?) {
            callback.onFail(ResultCode.INNER_ERROR.errCode, err)
        }
    }
}

/*
 * Takes a screenshot of the calling page's activity, saves it as a JPEG and opens the image editor
 * on it for markup. handle reads the titles and flags from the JSON request, finds the activity
 * behind the source context, captures the screen and writes the capture to a new image file. On
 * success it launches the editor, whose SnapshotMarkupCallback later reports a save, cancel or
 * error through the bridge callback. handle itself reports only a missing activity or a failed
 * save. Unlike the other image handlers here, this handle carries no BridgeThread annotation.
 */
package bridge.media

import android.content.Context
import android.graphics.Bitmap
import android.os.Environment
import app.bridge.event.BaseBridgeHandler
import app.bridge2.ResultCode
import app.media.MediaPicker
import app.media.MediaHelper
import doodle.ImageEditorFactory
import com.zendemex.library.router.impl.service.DGServiceManager
import com.zendemex.module.base.service.IDGMediaService
import com.zendemex.module.media.bean.BridgeImageResp
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.ScreenUtils
import app.api.BridgeCallback
import app.api.BridgeSource
import com.zendemex.library.media.model.entity.EditResult
import org.json.JSONObject

/**
 * 截取屏幕，并标记
 */
class SnapshotMarkupBridge: BaseBridgeHandler<JSONObject>() {

    override fun handle(source: BridgeSource, param: JSONObject, callback: BridgeCallback) {
        val closeTitle = param.optString("closeTitle")
        val doneTitle = param.optString("doneTitle")
        // saveToAlbum defaults to true. deleteStatusBar defaults to false, so the status bar stays
        // in the capture unless the request asks otherwise.
        val saveToAlbum = param.optBoolean("saveToAlbum", true)
        val deleteStatusBar = param.optBoolean("deleteStatusBar")
        // ScreenUtils.screenShot needs an Activity, and a plain context that does not resolve to
        // one ends the call here.
        val activity = ActivityUtils.getActivityByContext(source.context())
        if (activity == null) {
            callback.onFail(ResultCode.INNER_ERROR.errCode, "activity is null")
            return
        }
        val bitmap = ScreenUtils.screenShot(activity, deleteStatusBar)
        val imagePath = MediaHelper.createImageFileName()
        // The final true recycles the screenshot bitmap after writing. From here on, the editor
        // works only from the saved file path.
        val save = ImageUtils.save(bitmap, imagePath, Bitmap.CompressFormat.JPEG, true)
        if (save) {
            // The return keeps the failure below from firing. The real result comes later through
            // SnapshotMarkupCallback.
            openMarkupEditor(activity, closeTitle, doneTitle, imagePath, saveToAlbum, callback)
            return
        }
        // This is reached only when the JPEG could not be written.
        callback.onFail(ResultCode.INNER_ERROR.errCode, "截取屏幕失败")
    }

    private fun openMarkupEditor(
        context: Context,
        closeTitle: String?,
        doneTitle: String?,
        path: String?,
        saveToAlbum: Boolean,
        callback: BridgeCallback
    ) {
        MediaPicker
            .createImageEditor(context)
            .setSavePath(DGServiceManager.requiredGet(IDGMediaService::class.java).cacheDir(Environment.DIRECTORY_PICTURES))
            .setSaveToAlbum(saveToAlbum)
            .setImagePath(path)
            .setTitleLeft(closeTitle)
            .setTitleRight(doneTitle)
            .launch(SnapshotMarkupCallback(callback))
    }

    override fun getName(): String {
        return "snapshotAndMarkup"
    }

    /**
     * Uses the same mapping as MarkupImageCallback. A cancel becomes USER_CANCEL, a save returns
     * the edited image under imageFile with its scheme path, size and dimensions, and an error
     * passes its message through with INNER_ERROR.
     */
    internal class SnapshotMarkupCallback(private val callback: BridgeCallback) : ImageEditorFactory.DoodleListener {
        override fun onCancel() {
            callback.onFail(ResultCode.USER_CANCEL.errCode, ResultCode.USER_CANCEL.errMsg)
        }

        override fun onSaved(mediaFile: EditResult) {
            val path = DGServiceManager.requiredGet(IDGMediaService::class.java)
                .toSchemePath(mediaFile.path)
            val data = BridgeImageResp(path, mediaFile.size, mediaFile.width, mediaFile.height)
            callback.onSuccess(mapOf("imageFile" to data))
        }

        override fun onError(err: String?) {
            callback.onFail(ResultCode.INNER_ERROR.errCode, err)
        }
    }
}

/*
 * Bridge handler that opens the chooser fragment from the page's activity and answers
 * asynchronously through the callback. A chosen file returns its scheme path, name and length. A
 * user cancel and chooser errors become failure codes.
 */
package bridge.media

import androidx.fragment.app.FragmentActivity
import app.api.BridgeCallback
import app.api.BridgeSource
import app.bridge.event.BaseBridgeHandler
import app.bridge2.ResultCode
import app.filechooser.FileChooserFragment
import app.media.ResultCallback
import com.blankj.utilcode.util.ActivityUtils
import com.zendemex.library.router.impl.service.DGServiceManager
import com.zendemex.module.base.service.IDGMediaService
import com.zendemex.module.media.bean.BridgeFileResp
import org.json.JSONObject
import java.io.File

/**
 * 选择文件: the system file picker, filtered by {mediaType} (default any); the chosen file is
 * copied into the media cache and its scheme path comes back.
 */
class ChooseFileHandler : BaseBridgeHandler<JSONObject>() {

    override fun getName(): String = "chooseFile"

    override fun handle(source: BridgeSource, param: JSONObject, callback: BridgeCallback) {
        val activity = ActivityUtils.getActivityByContext(source.context())
        // The chooser is a fragment, so a FragmentActivity is required; a null or plain activity
        // fails with INNER_ERROR.
        if (activity !is FragmentActivity) {
            callback.onFail(ResultCode.INNER_ERROR.errCode, "activity is null")
            return
        }
        // optString turns a missing mediaType into an empty string.
        FileChooserFragment.show(activity, param.optString("mediaType"), object : ResultCallback<File> {
            override fun onSuccess(result: File) {
                // The page gets the media service's scheme form of the file, not its raw file
                // path.
                val path = DGServiceManager.requiredGet(IDGMediaService::class.java).toSchemePath(result)
                callback.onSuccess(BridgeFileResp(path, result.name, result.length()))
            }

            override fun onCancel() {
                callback.onFail(ResultCode.USER_CANCEL.errCode, ResultCode.USER_CANCEL.errMsg)
            }

            override fun onError(msg: String?) {
                callback.onFail(ResultCode.INNER_ERROR.errCode, msg)
            }
        })
    }
}

/*
 * Turns the page's data into bytes, either by Base64 decoding or as UTF-8 text. It reduces the
 * file name to a single name, writes the bytes into the Documents folder of the media files, and
 * answers with the file's scheme path, name and size. The synchronous handle does all the work.
 * The callback overload carries the BridgeThread annotation and passes straight to the base
 * implementation.
 */
package bridge.media

import android.os.Environment
import app.api.BridgeCallback
import app.api.BridgeResponse
import app.api.BridgeSource
import app.api.BridgeThread
import app.bridge.event.BaseBridgeHandler
import app.bridge2.ResultCode
import app.media.MediaHelper
import com.blankj.utilcode.util.FileIOUtils
import com.zendemex.library.router.impl.service.DGServiceManager
import com.zendemex.module.base.service.IDGMediaService
import com.zendemex.module.media.bean.BridgeFileResp
import org.json.JSONObject
import java.io.File

/**
 * 保存数据: writes {data} (text, or Base64 when {base64} is true) to {fileName} (a name only; a
 * random one when empty) in the media files Documents folder and answers its scheme path.
 */
class SaveDataHandler : BaseBridgeHandler<JSONObject>() {

    override fun getName(): String = "saveData"

    override fun handle(source: BridgeSource, param: JSONObject): BridgeResponse {
        val data = param.optString("data")
        if (data.isNullOrEmpty()) {
            return BridgeResponse.failure(ResultCode.NON_EMPTY_PARAMETER.errCode, "data不可为空")
        }
        val bytes = if (param.optBoolean("base64")) {
            try {
                // An IllegalArgumentException thrown while decoding is answered as a parameter of
                // the wrong type.
                MediaHelper.decodeBase64(data)
            } catch (e: IllegalArgumentException) {
                return BridgeResponse.failure(ResultCode.INVALID_PARAMETER_TYPE.errCode, "data不是Base64")
            }
        } else {
            // Plain text is stored as its UTF-8 bytes.
            data.toByteArray(Charsets.UTF_8)
        }
        // File(...).name keeps only the last path segment, so a/../b/x.txt becomes x.txt and the
        // write stays in the Documents folder; "." and ".." fall back to a random name.
        val name = File(param.optString("fileName")).name
            .takeIf { it.isNotEmpty() && it != "." && it != ".." } ?: MediaHelper.generateRandomId()
        val mediaService = DGServiceManager.requiredGet(IDGMediaService::class.java)
        val file = File(mediaService.fileDir(Environment.DIRECTORY_DOCUMENTS), name)
        // A failed write returns INNER_ERROR and no path.
        if (!FileIOUtils.writeFileFromBytesByStream(file, bytes)) {
            return BridgeResponse.failure(ResultCode.INNER_ERROR.errCode, "保存文件失败")
        }
        // The length is read after writing, so it reports the stored size.
        return BridgeResponse.success(BridgeFileResp(mediaService.toSchemePath(file), name, file.length()))
    }

    @BridgeThread(thread = 2)
    override fun handle(source: BridgeSource, param: JSONObject, callback: BridgeCallback) {
        super.handle(source, param, callback)
    }
}

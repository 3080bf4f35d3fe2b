/*
 * Saves the video referenced by src into the device album and answers synchronously with success
 * or a failure code. src is first resolved to a file path that must exist.
 */
package bridge.media

import app.lib.common.util.FileUtils
import app.api.BridgeCallback
import app.api.BridgeResponse
import app.api.BridgeSource
import app.api.BridgeThread
import app.bridge2.ResultCode
import app.bridge.event.BaseBridgeHandler
import app.core.module.media.support.AlbumAccess
import com.zendemex.library.router.impl.service.DGServiceManager
import com.zendemex.module.base.service.IDGMediaService
import org.json.JSONObject

/**
 * Bridge handler for the "saveVideoToAlbum" API.
 */
class SaveVideoToAlbumHandler : BaseBridgeHandler<JSONObject>() {

    override fun handle(source: BridgeSource, param: JSONObject): BridgeResponse {
        val src = param.optString("src")
        // optString yields an empty string for a missing key, so this check also covers an absent
        // src.
        if (src.isNullOrEmpty()) {
            return BridgeResponse.failure(ResultCode.NON_EMPTY_PARAMETER.errCode, "src不可为空")
        }
        // src is resolved through the media service, and the existence check below rejects a path
        // that does not exist on disk.
        val filePath = DGServiceManager.requiredGet(IDGMediaService::class.java).toFilePath(src)
        if (!FileUtils.exists(filePath)) {
            return BridgeResponse.failure(ResultCode.FAILED_TO_LOAD_RESOURCE.errCode, "文件 $filePath 不存在")
        }
        // The result only reflects whether AlbumAccess.saveVideoToAlbum returns true for this context and
        // file.
        return if (AlbumAccess.saveVideoToAlbum(
                source.context(),
                filePath
            )
        ) BridgeResponse.success() else BridgeResponse.failure(
            ResultCode.INNER_ERROR.errCode,
            "请检查是否有相册访问权限"
        )
    }

    /**
     * The callback form is annotated to run on bridge thread 2 and delegates unchanged to the base
     * implementation.
     */
    @BridgeThread(thread = 2)
    override fun handle(source: BridgeSource, param: JSONObject, callback: BridgeCallback) {
        super.handle(source, param, callback)
    }

    override fun getName(): String = "saveVideoToAlbum"
}

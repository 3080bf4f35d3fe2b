/*
 * Serves the "uploadFile" bridge call on the thread chosen by BridgeThread. It gathers the files
 * to send from both the files list and the single filePath field. Each file is resolved to a local
 * path and must exist before anything is sent. It then builds the request headers and a timeout
 * option and hands the upload to BridgeRequestClient. UploadFileListener forwards success and
 * failure to the callback and turns progress into "onFileProgress" events.
 */
package bridge.media

import android.webkit.WebSettings
import app.api.BridgeCallback
import app.api.BridgeSource
import app.api.BridgeThread
import app.bridge2.ResultCode
import app.bridge.event.BaseBridgeHandler
import app.bridge.event.toEventData
import app.bridge.callback.BridgeRequestClient
import com.blankj.utilcode.util.FileUtils
import com.zendemex.library.base.FrameworkFacade
import com.zendemex.library.router.impl.service.DGServiceManager
import com.zendemex.module.base.service.IDGMediaService
import com.zendemex.module.bridge.bean.BridgeRequestResp
import com.zendemex.module.bridge.service.bean.FileUploadBean
import com.zendemex.module.media.bean.BridgeFileReq
import com.zendemex.module.media.bean.BridgeFileUploadBean
import com.zendemex.module.network.interceptor.CommonHeaderInterceptor
import com.zendemex.module.network.interceptor.JWTHeaderInterceptor
import org.json.JSONObject
import java.io.File

/**
 * 文件上传
 */
class UploadFileHandler : BaseBridgeHandler<BridgeFileReq>() {

    override fun getName(): String {
        return "uploadFile"
    }


    @BridgeThread(thread = 2)
    override fun handle(
        source: BridgeSource,
        param: BridgeFileReq,
        callback: BridgeCallback
    ) {
        val url = param.url
        // An empty or null url fails before any file is checked.
        if (url.isNullOrEmpty()) {
            callback.onFail(ResultCode.NON_EMPTY_PARAMETER.errCode, "上传地址为空")
            return
        }
        // 获取所有需要上传的文件包括单文件上传和多文件上传
        var files: List<BridgeFileUploadBean> = param.files ?: ArrayList()
        val filePath = param.filePath
        if (!filePath.isNullOrEmpty()) {
            val fileUploadBean = BridgeFileUploadBean()
            fileUploadBean.filePath = param.filePath
            // A missing name defaults to "file", but only for the single-file entry.
            fileUploadBean.name = param.name ?: "file"
            fileUploadBean.mimeType = param.mimeType
            files = files + fileUploadBean
        }
        // Neither files nor filePath gave anything, so there is nothing to send.
        if (files.isEmpty()) {
            callback.onFail(ResultCode.NON_EMPTY_PARAMETER.errCode, "没有文件数据")
            return
        }
        val fileList = ArrayList<FileUploadBean>()
        // forEach is inline, so the return below leaves handle itself. The first missing file
        // fails the whole call, and nothing is uploaded.
        files.forEach { bridgeFileUploadBean ->
            val localPath = DGServiceManager.requiredGet(IDGMediaService::class.java)
                .toFilePath(bridgeFileUploadBean.filePath)
            if (localPath.isNullOrEmpty() || !FileUtils.isFileExists(localPath)) {
                callback.onFail(
                    ResultCode.NON_EMPTY_PARAMETER.errCode,
                    "文件" + bridgeFileUploadBean.filePath + "不存在"
                )
                return
            } else {
                val fileUploadBean = FileUploadBean()
                fileUploadBean.file = File(localPath)
                fileUploadBean.fileName = FileUtils.getFileName(localPath)
                fileUploadBean.name = bridgeFileUploadBean.name
                fileUploadBean.mimeType = bridgeFileUploadBean.mimeType
                fileList.add(fileUploadBean)
            }
        }

        // The caller's headers are copied into a fresh map so the additions below never change
        // param.header.
        val header: MutableMap<String, String> = LinkedHashMap()
        if (param.header != null) {
            header.putAll(param.header!!)
        }
        // 用户传递的UA
        val isDefaultUA = !header.containsKey("User-Agent")
        // 非纯净请求头时添加公共头和JWT头
        if (param.needPureHeaders != true) {
            val commonHeader = CommonHeaderInterceptor.getCommonHeader(isDefaultUA)
            header.putAll(commonHeader)
            val jwtHeader = JWTHeaderInterceptor.getJwtHeader(url)
            header.putAll(jwtHeader)
        } else {
            // In pure mode only a User-Agent is added, and only when the caller sent none.
            if (isDefaultUA) {
                header["User-Agent"] = WebSettings.getDefaultUserAgent(FrameworkFacade.environment.app)
            }
        }
        val options = JSONObject()
        options.put("timeout", param.timeout)
        // When get returns null, no upload starts and the callback is not called.
        DGServiceManager.get(BridgeRequestClient::class.java)?.uploadFile(
            param.url!!,
            header,
            param.data,
            options,
            fileList,
            UploadFileListener(source, param, callback)
        )
    }

    /**
     * It holds the source and request so progress events can be sent to the right page with its
     * reqId.
     */
    private class UploadFileListener(
        private val source: BridgeSource,
        private val param: BridgeFileReq,
        private val callback: BridgeCallback
    ) : BridgeRequestClient.ProgressCallback {
        override fun onSuccess(requestResp: BridgeRequestResp) {
            callback.onSuccess(requestResp)
        }

        override fun onProgress(progress: Float, total: Long) {
            // processedBytes is progress times total, truncated. For example, progress 0.25 with
            // total 2000 gives 500.
            source.eventController()
                .dispatchLocal(
                    source,
                    "onFileProgress",
                    toEventData(
                        mapOf(
                            "reqId" to param.reqId,
                            "totalBytes" to total,
                            "processedBytes" to (progress * total).toLong()
                        )
                    )
                )
        }

        override fun onFail(code: Int, msg: String?, data: Any?) {
            // Failure code, message and data are passed through unchanged.
            callback.onFail(code, msg, data)
        }
    }
}

/*
 * Bridge handler that builds request headers and hands the download to the BridgeRequestClient
 * service. The headers are the page's own header object plus, unless pure headers are requested,
 * the common and JWT headers. Progress callbacks are relayed to the page as local onFileProgress
 * events tagged with the caller's reqId. The final callback turns the downloaded file into a
 * scheme path answer, or into a failure.
 */
package bridge.media

import android.webkit.WebSettings
import app.api.BridgeCallback
import app.api.BridgeSource
import app.api.BridgeThread
import app.bridge.callback.BridgeRequestClient
import app.bridge.event.BaseBridgeHandler
import app.bridge.event.toEventData
import app.bridge2.ResultCode
import com.zendemex.library.base.FrameworkFacade
import com.zendemex.library.router.impl.service.DGServiceManager
import com.zendemex.module.base.service.IDGMediaService
import com.zendemex.module.bridge.bean.BridgeRequestResp
import com.zendemex.module.network.interceptor.CommonHeaderInterceptor
import com.zendemex.module.network.interceptor.JWTHeaderInterceptor
import org.json.JSONObject
import java.io.File

/**
 * 文件下载: `{url, header, needPureHeaders, timeout, reqId}`. The file lands in the media cache's
 * Download folder; the page gets `{tempFilePath, statusCode, header}` with the file's scheme path,
 * and `onFileProgress` events while it loads.
 */
class DownloadFileHandler : BaseBridgeHandler<JSONObject>() {

    override fun getName(): String {
        return "downloadFile"
    }

    @BridgeThread(thread = 2)
    override fun handle(source: BridgeSource, param: JSONObject, callback: BridgeCallback) {
        val url = param.optString("url")
        if (url.isEmpty()) {
            callback.onFail(ResultCode.NON_EMPTY_PARAMETER.errCode, "下载地址为空")
            return
        }
        // A LinkedHashMap keeps the headers in the page's order.
        val header: MutableMap<String, String> = LinkedHashMap()
        param.optJSONObject("header")?.let { headers ->
            headers.keys().forEach { key -> header[key] = headers.optString(key) }
        }
        // This is checked before any headers are merged, so it reflects only what the page sent.
        val isDefaultUA = !header.containsKey("User-Agent")
        // 非纯净请求头时添加公共头和JWT头
        if (!param.optBoolean("needPureHeaders", false)) {
            // The common and JWT headers are merged after the page's headers, so on a name clash
            // they replace the page's values.
            header.putAll(CommonHeaderInterceptor.getCommonHeader(isDefaultUA))
            header.putAll(JWTHeaderInterceptor.getJwtHeader(url))
        } else if (isDefaultUA) {
            header["User-Agent"] = WebSettings.getDefaultUserAgent(FrameworkFacade.environment.app)
        }
        val options = JSONObject()
        // The timeout is forwarded only when the page sent one; optInt turns a value that is not
        // numeric into 0.
        if (param.has("timeout")) {
            options.put("timeout", param.optInt("timeout"))
        }
        val mediaService = DGServiceManager.requiredGet(IDGMediaService::class.java)
        // opt keeps reqId in whatever JSON type the page used, so the progress events echo it back
        // unchanged.
        val reqId = param.opt("reqId")
        // If get yields null, the safe call skips the download, and no callback method runs.
        DGServiceManager.get(BridgeRequestClient::class.java)?.downloadFile(
            url,
            header,
            null,
            options,
            mediaService.cacheDir("Download"),
            object : BridgeRequestClient.DownloadCallback {
                override fun onProgress(progress: Float, total: Long) {
                    source.eventController().dispatchLocal(
                        source,
                        "onFileProgress",
                        toEventData(
                            mapOf(
                                "reqId" to reqId,
                                "totalBytes" to total,
                                "processedBytes" to (progress * total).toLong()
                            )
                        )
                    )
                }

                override fun onError(errorCode: Int, errorMsg: String, ext: Any?) {
                    callback.onFail(errorCode, errorMsg, ext)
                }

                override fun onDownloaded(resp: BridgeRequestResp?, file: File?) {
                    // A null file is a failure; the message prefers the response body's text, and
                    // resp travels as the extra value.
                    if (file == null) {
                        callback.onFail(
                            ResultCode.INNER_ERROR.errCode,
                            resp?.data?.toString() ?: ResultCode.INNER_ERROR.errMsg,
                            resp
                        )
                        return
                    }
                    val result = JSONObject()
                        .put("tempFilePath", mediaService.toSchemePath(file))
                        .put("statusCode", resp?.statusCode)
                        .put("header", JSONObject(resp?.header ?: emptyMap<String, String?>()))
                    callback.onSuccess(result)
                }
            }
        )
    }
}

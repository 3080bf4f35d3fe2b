/*
 * Carries out the request bridge call: it checks the url, builds headers and a body from the JSON
 * parameters, and queues the request on the BridgeRequestClient fetched from DGServiceManager.
 * Unlike handle-based handlers it overrides invoke and answers asynchronously through the
 * BridgeCallback, and RequestCallbackAdapter relays failures and responses to it unchanged.
 * Headers are gathered in a fixed order: caller headers first, then common and JWT headers unless
 * needPureHeaders is set.
 */
package app.jsapi.network

import android.webkit.WebSettings
import app.api.BridgeCallback
import app.api.BridgeSource
import app.api.BridgeThread
import app.bridge2.ResultCode
import app.bridge.event.BaseBridgeHandler
import app.bridge.callback.BridgeRequestClient
import com.blankj.utilcode.util.EncodeUtils
import com.zendemex.library.base.FrameworkFacade
import com.zendemex.library.router.impl.service.DGServiceManager
import com.zendemex.module.bridge.bean.BridgeRequestResp
import com.zendemex.module.network.interceptor.CommonHeaderInterceptor
import com.zendemex.module.network.interceptor.JWTHeaderInterceptor
import org.json.JSONObject

class RequestHandler : BaseBridgeHandler<JSONObject>() {
    override fun getName(): String {
        return "request"
    }

    /**
     * Computed on first access only, so the default WebView user agent is looked up just when a
     * pure-header request lacks User-Agent.
     */
    private val webUserAgent: String by lazy {
        WebSettings.getDefaultUserAgent(FrameworkFacade.environment.app)
    }

    @BridgeThread(thread = 2)
    override fun invoke(source: BridgeSource, param: JSONObject, callback: BridgeCallback) {
        val url = param.optString("url")
        val needPureHeaders = param.optBoolean("needPureHeaders", false)
        val needBase64Decode = param.optBoolean("needBase64Decode", false)
        val method = param.optString("method", "get")
        // optString yields an empty string for a missing url, so this one check rejects both
        // absent and empty values before any header or body work.
        if (url.isEmpty()) {
            callback.onFail(ResultCode.NON_EMPTY_PARAMETER.errCode, "url不可为空")
            return
        }
        val header: MutableMap<String, String> = mutableMapOf()
        param.optJSONObject("header")?.let { headers ->
            headers.keys().forEach { key ->
                header[key] = headers.optString(key)
            }
        }
        // Checked before any common headers are merged, so it reflects only what the caller sent;
        // the key match is case-sensitive.
        val needAddUserAgent = !header.containsKey("User-Agent")
        if (!needPureHeaders) {
            // putAll replaces same-named caller headers, and the JWT headers go in last, so they
            // win over both.
            header.putAll(CommonHeaderInterceptor.getCommonHeader(needAddUserAgent))
            header.putAll(JWTHeaderInterceptor.getJwtHeader(url))
        } else if (needAddUserAgent) {
            header["User-Agent"] = webUserAgent
        }
        // Body precedence is JSON object, then JSON array, then plain string; a missing data field
        // ends up as an empty string.
        var data: Any? = param.optJSONObject("data")
        if (data == null) {
            data = param.optJSONArray("data")
        }
        if (data == null) {
            data = param.optString("data")
            if (needBase64Decode) {
                try {
                    val dataUrl = data.toString()
                    // with a "prefix,payload" form only the part after the comma is decoded
                    val base64Str = if (dataUrl.contains(",")) dataUrl.split(",")[1] else dataUrl
                    // Kotlin's String(ByteArray) reads the decoded bytes as UTF-8.
                    data = String(EncodeUtils.base64Decode(base64Str))
                } catch (e: Exception) {
                    // undecodable data is sent as the raw string
                }
            }
        }
        val requestClient = DGServiceManager.get(BridgeRequestClient::class.java)
        requestClient?.enqueue(method, url, header, data, param, RequestCallbackAdapter(callback))
    }

    private class RequestCallbackAdapter(private val callback: BridgeCallback) :
        BridgeRequestClient.ResponseCallback {
        override fun onFail(code: Int, message: String?, data: Any?) {
            callback.onFail(code, message, data)
        }

        override fun onSuccess(requestResp: BridgeRequestResp) {
            callback.onSuccess(requestResp)
        }
    }
}

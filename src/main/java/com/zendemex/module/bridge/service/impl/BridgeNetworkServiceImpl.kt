/*
 * Implements the bridge's network client on top of DGNetworkRequest, turning bridge requests,
 * uploads and downloads into request builders and wrapping results in BridgeRequestResp.
 * buildRequest picks the builder from the HTTP method and Content-Type. parseToQueryParams
 * flattens maps, JSON objects, JSON strings or converted objects into string maps for query and
 * form parameters. BridgeResponseCallback maps library callbacks back to the bridge: it throttles
 * upload progress and delivers failures that still carry a response through onSuccess. execute
 * runs the same builder synchronously and closes the response body before returning.
 */
package com.zendemex.module.bridge.service.impl

import app.convert.ConverterRegistry
import app.kit.common.network.request.DGNetworkRequest
import app.kit.common.network.request.builder.OtherRequestBuilder
import app.kit.common.network.request.builder.RequestBuilder
import app.kit.common.network.request.callback.BaseCallback
import app.kit.common.network.request.error.RequestError
import app.bridge2.ResultCode
import app.bridge.callback.BridgeRequestClient
import com.zendemex.library.router.annotation.ServiceAnno
import com.zendemex.module.bridge.bean.BridgeRequestResp
import com.zendemex.module.bridge.service.bean.FileUploadBean
import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONObject
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

@ServiceAnno(BridgeRequestClient::class)
class BridgeNetworkServiceImpl : BridgeRequestClient {

    /**
     * 创建请求
     */
    private fun buildRequest(
        method: String,
        url: String,
        headers: Map<String, String>?,
        data: Any?
    ): RequestBuilder<*>? {
        //默认类型
        var mimeType = "application/json; charset=utf-8"
        // The header name is matched case-insensitively. If several keys match, the last one
        // iterated wins, and with no match the JSON default stays.
        headers?.forEach { entry ->
            if ("Content-Type".equals(entry.key, true)) {
                //从请求头中获取MimeType
                mimeType = entry.value
            }
        }
        val mediaType = mimeType.toMediaTypeOrNull()
        // This is a substring test, so a value such as application/x-www-form-urlencoded;
        // charset=utf-8 also counts as a form body.
        val isFormBody = mimeType.contains("x-www-form-urlencoded")
        val isParamsString = data is String
        var paramsAsString: String? = null
        when (data) {
            is String -> {
                paramsAsString = data
            }
            else -> {
                // Non-string data is serialized with the registered converter when one exists,
                // otherwise with toString. Null data with no converter leaves paramsAsString null.
                val converter = ConverterRegistry.getInstance().getConverter()
                paramsAsString = converter?.convert(data) ?: data?.toString()
            }
        }
        // The method is uppercased with Locale.ROOT, so post matches POST whatever the device
        // locale, and verbs such as PATCH fall through to OtherRequestBuilder. GET flattens the
        // raw data, while DELETE and other verbs flatten the already serialized string, which
        // parseToQueryParams reparses as JSON.
        val builder = when (method.uppercase(Locale.ROOT)) {
            "GET" -> DGNetworkRequest.get()
                .params(parseToQueryParams(data))
            "PUT" -> {
                // A form body is used only when the Content-Type is urlencoded and the data is not
                // already a String. For example, a Map sent with a form Content-Type becomes
                // key=value fields, while a String is sent verbatim as content under that media
                // type.
                val putForm = isFormBody && !isParamsString
                if (putForm) {
                    DGNetworkRequest.putForm()
                        .params(parseToQueryParams(paramsAsString))
                } else {
                    DGNetworkRequest.put()
                        .mediaType(mediaType)
                        .content(paramsAsString)
                }
            }
            "POST" -> {
                val postForm = isFormBody && !isParamsString
                if (postForm) {
                    DGNetworkRequest.postForm()
                        .params(parseToQueryParams(paramsAsString))
                } else {
                    DGNetworkRequest.post()
                        .mediaType(mediaType)
                        .content(paramsAsString)
                }
            }
            "DELETE" -> DGNetworkRequest.delete()
                .mediaType(mediaType)
                .queryParams(parseToQueryParams(paramsAsString))
            else -> OtherRequestBuilder(method)
                .mediaType(mediaType)
                .queryParams(parseToQueryParams(paramsAsString))
        }
        // The caller's headers, including the Content-Type that chose the media type, are attached
        // to whichever builder was picked.
        return builder.headers(headers)
            .url(url)
    }

    /**
     * 解析成Map
     */
    private fun parseToQueryParams(data: Any?): MutableMap<String, String> {
        // A fresh map is built on every call. Entries with null keys are dropped, and because
        // values are stringified, a null map value is stored as the text null.
        val params = mutableMapOf<String, String>()
        when (data) {
            is Map<*, *> -> {
                data.forEach { entry ->
                    if (entry.key != null) {
                        params[entry.key.toString()] = entry.value.toString()
                    }
                }
            }
            //String无法判断是Json的情况 String也只能解析成JsonObject
            is String -> {
                // A String is parsed with the JSON converter and cast to JSONObject. A missing
                // converter or a null result gives an empty map, and optString turns nested
                // objects into their JSON text.
                val map =
                    ConverterRegistry.getInstance().getJsonConverter()?.convert(data) as JSONObject?
                map?.also { m ->
                    val keys = m.keys()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        params[key] = m.optString(key)
                    }
                }
            }
            is JSONObject -> {
                data.also { m ->
                    val keys = m.keys()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        if (key != null) {
                            params[key] = m.optString(key)
                        }
                    }
                }
            }
            else -> {
                // Other objects are serialized the same way buildRequest serializes a body and
                // then reparsed as JSON, so their top-level JSON keys become the parameters.
                val string = ConverterRegistry.getInstance().getConverter()?.convert(data)
                    ?: data?.toString()
                val map =
                    ConverterRegistry.getInstance().getJsonConverter()?.convert(string) as JSONObject?
                map?.also { m ->
                    val keys = m.keys()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        if (key != null) {
                            params[key] = m.optString(key)
                        }
                    }
                }
            }
        }
        return params
    }


    /**
     * 下载文件
     */
    override fun downloadFile(
        url: String,
        headers: Map<String, String>?,
        params: Map<String, Any?>?,
        data: Any?,
        fileDirPath: String,
        fileDownloadCallback: BridgeRequestClient.DownloadCallback
    ) {
        // Downloads always use GET, and data is attached only as the request tag. The callback
        // gets fileDirPath as its target directory with no explicit file name.
        DGNetworkRequest.get()
            .url(url)
            .headers(headers)
            .params(parseToQueryParams(params))
            .tag(data)
            .build()
            .enqueue(
                BridgeDownloadCallback(fileDownloadCallback, fileDirPath, fileDirPath)
            )
    }

    /**
     * 请求
     */
    override fun enqueue(
        method: String,
        url: String,
        headers: Map<String, String>?,
        data: Any?,
        tag: Any?,
        callback: BridgeRequestClient.ResponseCallback
    ) {
        val requestBuilder = buildRequest(method, url, headers, data)
        // buildRequest never returns null in the current code, so this branch acts only as a
        // guard.
        if (requestBuilder == null) {
            callback.onFail(
                ResultCode.FUNCTION_NOT_EXISTS.errCode,
                "不支持 $method 请求"
            )
        } else {
            // Results come back through BridgeResponseCallback, which reports responses of any
            // status through onSuccess.
            requestBuilder
                .tag(tag)
                .build()
                ?.enqueue(BridgeResponseCallback(callback))
        }
    }


    /**
     * 同步请求
     */
    fun execute(
        method: String,
        url: String,
        headers: Map<String, String>?,
        data: Any?,
        tag: Any?
    ): BridgeRequestResp {
        // This is the blocking counterpart of enqueue. Errors from building or executing are
        // caught and returned as INNER_ERROR with the exception message instead of being thrown.
        val response = try {
            val requestBuilder = buildRequest(method, url, headers, data)
            if (requestBuilder == null) {
                return BridgeRequestResp("不支持 ${method} 请求", ResultCode.FUNCTION_NOT_EXISTS.errCode)
            }
            requestBuilder.tag(tag)
                .build()
                ?.execute()
        } catch (e: Exception) {
            e.printStackTrace()
            return BridgeRequestResp(e.message, ResultCode.INNER_ERROR.errCode)
        }
        // A null here means build() or execute() produced no response to read.
        if (response == null) {
            return BridgeRequestResp(
                ResultCode.INNER_ERROR.errMsg,
                ResultCode.INNER_ERROR.errCode
            )
        }
        val responseHeaders = mutableMapOf<String, String?>()
        // Only one value is kept per header name, unlike parseResponse, which joins repeated
        // values with commas.
        response.headers.names().forEach { header ->
            responseHeaders[header] = response.headers[header]
        }
        var responseBody: ResponseBody? = null
        try {
            responseBody = response.body
            var responseString: Any? = null
            // The body is read only for 2xx responses. For any other status the result carries a
            // null body with the real code and headers, unlike parseResponse, which reads every
            // body.
            if (response.isSuccessful) {
                if (responseBody != null) {
                    responseString = responseBody.string()
                }
            }
            return BridgeRequestResp(responseString, response.code, responseHeaders)
        } catch (e: Exception) {
            e.printStackTrace()
            return BridgeRequestResp(e.message, response.code, responseHeaders)
        } finally {
            // Closing in finally releases the body even when string() throws. Errors from close
            // are swallowed so they cannot replace the result already being returned.
            try {
                responseBody?.close()
            } catch (e: Exception) {
                //ignore
            }
        }
    }


    /**
     * 上传文件
     */
    override fun uploadFile(
        url: String,
        headers: Map<String, String>?,
        params: Map<String, Any?>?,
        data: Any?,
        fileUploadList: MutableList<FileUploadBean>,
        fileUploadCallback: BridgeRequestClient.ProgressCallback
    ) {
        // Uploads are always sent as a postForm request. params become form fields, and data
        // serves only as the tag.
        val postFormRequestBuilder = DGNetworkRequest.postForm()
        postFormRequestBuilder.url(url)
            .headers(headers)
            .tag(data)
            .params(parseToQueryParams(params))
        // Files without a field name get file0, file1 and so on by list position, and a missing
        // file name falls back to the File's own name.
        fileUploadList.forEachIndexed { index, fileUpload ->
            postFormRequestBuilder.addFile(
                fileUpload.name ?: "file${index}",
                fileUpload.fileName ?: fileUpload.file?.name,
                fileUpload.file,
                fileUpload.mimeType
            )
        }
        // The upload callback is a ProgressCallback, which is what makes BridgeResponseCallback
        // forward progress during the upload.
        postFormRequestBuilder.build()
            .enqueue(BridgeResponseCallback(fileUploadCallback))
    }

    /**
     * 普通请求callback
     */
    class BridgeResponseCallback(private val callback: BridgeRequestClient.ResponseCallback) :
        BaseCallback<BridgeRequestResp>() {
        /**
         * 记录上次进度
         */
        private val lastPercent: AtomicInteger = AtomicInteger()

        override fun onProgress(progress: Float, networkBps: Long, id: Int) {
            super.onProgress(progress, networkBps, id)
            // A plain ResponseCallback receives no progress at all.
            if (callback is BridgeRequestClient.ProgressCallback) {
                // Progress is forwarded only when the whole percent rises above the last reported
                // one, or whenever it exceeds 99. For example, 0.123 and 0.127 both give 12, so
                // the second is dropped, while repeated 1.0 calls give 100 and all pass.
                val percent = (progress * 100).toInt()
                if (percent > lastPercent.get() || percent > 99) {
                    lastPercent.set(percent)
                    callback.onProgress(progress, networkBps)
                }
            }
        }

        override fun onFailure(call: Call, response: Response?, e: RequestError, id: Int) {
            // A failure that still has an HTTP response is parsed and delivered through onSuccess,
            // so the bridge sees the real status, headers and body. Only failures without a
            // response reach onFail.
            if (response != null) {
                val bridgeFileResponse = parseResponse(response, id)
                callback.onSuccess(bridgeFileResponse)
            } else {
                // With no response, the request id comes from the outgoing request headers and is
                // passed as customData under the key header.
                val reqId = call.request().headers["X-Request-ID"]
                val customData = if (reqId != null) {
                    mapOf("header" to mapOf("X-Request-ID" to reqId))
                } else {
                    null
                }
                callback.onFail(e.code, e.message, customData)
            }
        }

        override fun onSuccess(response: BridgeRequestResp, id: Int) {
            callback.onSuccess(response)
        }

        override fun parseResponse(response: Response, id: Int): BridgeRequestResp {
            val headers = response.headers
            val responseHeaders = mutableMapOf<String, String?>()
            // Repeated header values are joined with a comma and space, so two Set-Cookie lines
            // become one string.
            headers.names().forEach { headerKey ->
                val strings = headers.values(headerKey)
                responseHeaders[headerKey] =
                    strings.joinToString(
                        ", ",
                    )
            }
            // The request's X-Request-ID is copied into the response headers, overwriting any
            // entry with exactly that name, so the caller can match the reply to its request.
            val reqId = response.request.headers["X-Request-ID"]
            if (reqId != null) {
                responseHeaders["X-Request-ID"] = reqId
            }
            var responseBody: ResponseBody? = null
            try {
                responseBody = response.body
                var responseString: Any? = null
                // Unlike execute, the body is read for every status code.
                if (responseBody != null) {
                    responseString = responseBody.string()
                }
                return BridgeRequestResp(responseString, response.code, responseHeaders)
            } catch (e: Exception) {
                e.printStackTrace()
                return BridgeRequestResp(e.message, response.code, responseHeaders)
            } finally {
                try {
                    responseBody?.close()
                } catch (e: Exception) {
                    //ignore
                }
            }
        }
    }
}

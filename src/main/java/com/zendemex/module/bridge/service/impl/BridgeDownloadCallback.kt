/*
 * Adapts the library's file download callbacks to a BridgeRequestClient.DownloadCallback. Progress
 * is forwarded unchanged, and failures become an error code, a message and an optional request-id
 * map. On success the response bean and the downloaded file are passed on, and either may be null.
 */
package com.zendemex.module.bridge.service.impl

import android.util.Pair
import app.kit.common.network.request.error.RequestError
import app.bridge.callback.BridgeRequestClient
import app.bridge.download.FileDownloadCallback
import com.zendemex.module.bridge.bean.BridgeRequestResp
import okhttp3.Call
import okhttp3.Response
import java.io.File

/**
 * 下载文件Callback
 */
class BridgeDownloadCallback(
    private val callback: BridgeRequestClient.DownloadCallback,
    private val fileDirPath: String,
    targetDir: String, targetName: String? = null
) : FileDownloadCallback(targetDir, targetName) {

    override fun onProgress(progress: Float, networkBps: Long, id: Int) {
        callback.onProgress(progress, networkBps)
    }

    override fun onFailure(call: Call, response: Response?, e: RequestError, id: Int) {
        // The X-Request-ID is read from the outgoing request, so the error can still be traced
        // when there is no response to read it from.
        val reqId = call.request().headers["X-Request-ID"]
        val customData = if (reqId != null) {
            mapOf("header" to mapOf("X-Request-ID" to reqId))
        } else {
            null
        }
        callback.onError(e.code, e.message, customData)
    }

    override fun onSuccess(response: Pair<BridgeRequestResp, File?>?, id: Int) {
        callback.onDownloaded(response?.first, response?.second)
    }
}

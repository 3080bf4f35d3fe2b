/*
 * Declares the network operations that the bridge hands to a host client: a generic request queued
 * with method, url, headers and body, a file download into a directory, and a multi-file upload.
 * Results come back through callbacks. The upload callback extends the generic one with progress
 * reports, while the download has its own callback that also delivers the saved file.
 */
package app.bridge.callback

import com.zendemex.module.bridge.bean.BridgeRequestResp
import com.zendemex.module.bridge.service.bean.FileUploadBean
import java.io.File
import java.io.IOException

/**
 * 网络请求执行的客户端代理类
 */
interface BridgeRequestClient {

    /**
     * 执行网络请求回调
     */
    interface ResponseCallback {
        /**
         * 网络请求成功
         */
        fun onSuccess(resp: BridgeRequestResp)

        /**
         * 网络请求失败
         */
        fun onFail(errorCode: Int, errorMsg: String?, ext: Any? = null)
    }

    interface ProgressCallback : ResponseCallback {
        /**
         * 进度回调
         * @param progress 进度
         * @param total 文件总大小
         */
        fun onProgress(progress: Float, total: Long)
    }

    /**
     * Queues a request and returns at once; the outcome arrives through callback, and tag is
     * handed over with the request.
     */
    fun enqueue(method: String, url: String, headers: Map<String, String>?, data: Any?, tag: Any?, callback: ResponseCallback)

    interface DownloadCallback {
        /**
         * 下载进度回调
         * @param progress 下载进度
         * @param total 文件总大小
         */
        fun onProgress(progress: Float, total: Long)

        /**
         * 下载失败
         */
        fun onError(errorCode: Int, errorMsg: String, ext: Any?)

        /**
         * 文件已下载
         */
        fun onDownloaded(resp: BridgeRequestResp?, file: File?)
    }

    @Throws(IOException::class)
    fun downloadFile(url: String, headers: Map<String, String>?, params: Map<String, Any?>?, data: Any?, fileDirPath: String, callback: DownloadCallback)

    @Throws(IOException::class)
    fun uploadFile(url: String, headers: Map<String, String>?, params: Map<String, Any?>?, data: Any?, fileUploadList: MutableList<FileUploadBean>, callback: ProgressCallback)
}

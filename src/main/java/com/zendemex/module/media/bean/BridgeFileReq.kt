/*
 * Request holding a target url, headers, data, timeout, request id and a list of files, alongside
 * the inherited single-file fields.
 */
package com.zendemex.module.media.bean

import androidx.annotation.Keep

@Keep
class BridgeFileReq : BridgeFileUploadBean() {
    var url: String? = null

    var header: MutableMap<String, String>? = null

    var data: Map<String, Any>? = null

    var needPureHeaders: Boolean? = false

    var timeout: Int? = null

    var files: List<BridgeFileUploadBean>? = null

    var reqId: String? = null
}

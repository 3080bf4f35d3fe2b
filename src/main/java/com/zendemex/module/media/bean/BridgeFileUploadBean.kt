/*
 * Describes one file by path, name and MIME type; BridgeFileReq extends it.
 */
package com.zendemex.module.media.bean

import androidx.annotation.Keep

@Keep
open class BridgeFileUploadBean {
    var filePath: String? = null
    var name: String? = null
    var mimeType: String? = null
}

/*
 * Describes one resulting file by path, name and size, defaulting to null, empty and zero.
 */
package com.zendemex.module.media.bean

import androidx.annotation.Keep

@Keep
class BridgeFileResp(
    var path: String? = null,
    val name: String = "",
    val size: Long = 0L,
)

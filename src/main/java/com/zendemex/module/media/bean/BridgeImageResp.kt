/*
 * Image result with path, size, width, height and an optional token.
 */
package com.zendemex.module.media.bean

import androidx.annotation.Keep

@Keep
class BridgeImageResp(
    var path: String? = null,
    val size: Long = 0,
    val width: Int = 0,
    val height: Int = 0,
    val token: String? = null
)

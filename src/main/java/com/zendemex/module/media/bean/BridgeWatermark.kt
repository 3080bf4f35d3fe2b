/*
 * Watermark image, position, x, y and designSize, with private setters, so code outside the class
 * can only read them.
 */
package com.zendemex.module.media.bean

import androidx.annotation.Keep

@Keep
class BridgeWatermark {
    var image: String? = null
        private set
    var position: Int = 0
        private set
    var x: Int = 0
        private set
    var y: Int = 0
        private set
    var designSize: Float = 0f
        private set
}

/*
 * Holds an image dialog request. Every setter is private, so outside code can fill it only by
 * reflection, such as a JSON parser. @Keep stops shrinking from renaming the fields.
 */
package com.zendemex.module.uikit.bean

import androidx.annotation.Keep

@Keep
class BridgeDialogImageReq {
    var image: String? = null
        private set
    var width: Double? = null
        private set
    var height: Double? = null
        private set

    var areaWidth: Double? = null
        private set
    var areaHeight: Double? = null
        private set
    var cornerRadius: Double? = null
        private set
    var maskColor: String? = null
        private set
    /**
     * A request without this value reads as false.
     */
    var maskClosable: Boolean = false
        private set
}

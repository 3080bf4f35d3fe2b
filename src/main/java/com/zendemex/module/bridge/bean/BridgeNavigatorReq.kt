/*
 * Holds a bridge navigation request; url, type, tag, data and ignoreTop cannot be set from outside
 * the class.
 */
package com.zendemex.module.bridge.bean

class BridgeNavigatorReq {
    var url: String? = null
        private set
    var type: Int = 0
        private set
    var tag: String? = null
        private set
    var data: Any? = null
        private set
    var ignoreTop: Boolean = false
        private set

    /**
     * Unlike the fields above, both orientation fields are publicly writable.
     */
    var firstShowOrientation: String? = null
    var supportedScreenOrientation: Int? = null

    /**
     * 配置分层，默认为1
     */
    val level: Int = 1
    companion object {
        const val SYSTEM = 1
    }

}

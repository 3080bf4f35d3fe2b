/*
 * Gson model for a bridge storage request; @field:SerializedName puts each JSON key on the backing
 * field that Gson reads.
 */
package com.zendemex.module.bridge.bean

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

class BridgeStorageReq {
    @field:SerializedName("uid")
    var uid: String? = null
        private set
    @field:SerializedName("scope")
    var scope: List<String>? = null
        private set
    @field:SerializedName("key")
    var key: String? = null
        private set
    @field:SerializedName("source")
    var source: String? = null
        private set
    /**
     * Kept as a raw JsonElement, so any JSON shape is accepted unparsed.
     */
    @field:SerializedName("data")
    var data: JsonElement? = null
        private set
    @field:SerializedName("sync")
    var sync: Boolean = false
        private set
    /**
     * The JSON key "public" maps to the Kotlin property open.
     */
    @field:SerializedName("public")
    var open: Boolean = false
        private set

}

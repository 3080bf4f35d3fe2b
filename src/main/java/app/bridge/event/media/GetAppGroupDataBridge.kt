/*
 * Reads a value from the named storage file that SetAppGroupDataBridge writes, and returns it
 * under its own key, as parsed JSON when the stored text is JSON.
 */
package app.bridge.event.media

import app.bridge.event.BaseBridgeHandler
import app.bridge2.ResultCode
import app.storage.StorageManager
import app.api.BridgeResponse
import app.api.BridgeSource
import org.json.JSONArray
import org.json.JSONObject

/**
 * 获取APP组共享的数据
 */
class GetAppGroupDataBridge : BaseBridgeHandler<JSONObject>() {
    override fun getName() = "getAppGroupData"

    override fun handle(source: BridgeSource, param: JSONObject): BridgeResponse {
        // isNull is true both for an absent key and for a JSON null, while an empty-string key
        // still passes.
        if (param.isNull("key")) {
            return BridgeResponse.fail(ResultCode.NON_EMPTY_PARAMETER.errCode, "key 不可为空")
        }
        val key = param.optString("key")
        val data = StorageManager
            .getNamedStorage("dg_share_data_file")
            .getString(key) ?: ""
        // Tries an object first, then an array: stored "[1,2]" fails as an object and is returned
        // as {key:[1,2]}, while "abc" or a missing entry ("") fails both and is returned as plain
        // text.
        var o: Any? = try {
            JSONObject(data)
        } catch (e: Exception) {
            null
        }
        if (o == null) {
            o = try {
                JSONArray(data)
            } catch (e: Exception) {
                null
            }
        }
        val valObj = if (o == null) data else o

        return BridgeResponse.success(JSONObject().put(key, valObj))
    }
}

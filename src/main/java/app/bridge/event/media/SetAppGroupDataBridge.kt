/*
 * Stores a string under a key in the named storage file read by GetAppGroupDataBridge. It then
 * posts the key and value as a Pair on bridge_app_shared_data_change so listeners see the change.
 */
package app.bridge.event.media

import app.bridge.event.BaseBridgeHandler
import app.bridge2.ResultCode
import app.storage.StorageManager
import com.zendemex.library.livebus.LiveEventBus
import app.api.BridgeResponse
import app.api.BridgeSource
import org.json.JSONObject

/**
 * 设置app共享数据
 */
class SetAppGroupDataBridge : BaseBridgeHandler<JSONObject>() {
    override fun getName() = "setAppGroupData"

    override fun handle(source: BridgeSource, param: JSONObject): BridgeResponse {
        if (param.isNull("key")) {
            return BridgeResponse.fail(ResultCode.NON_EMPTY_PARAMETER.errCode, "key 不可为空")
        }
        val key = param.optString("key")
        // optString turns a JSON object or array into its text, which the reader later parses
        // back, and absent data is stored as "".
        val data = param.optString("data")

        StorageManager
            .getNamedStorage("dg_share_data_file")
            .putString(key, data)

        LiveEventBus.get<Any>("bridge_app_shared_data_change").post(Pair<String, String>(key, data))
        return BridgeResponse.ok()
    }
}

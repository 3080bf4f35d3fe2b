/*
 * Answers the getNetworkType bridge call with the device's current connection type as a lowercase
 * label in a JSON object under networkType. The NetworkUtils enum is mapped to a fixed label and
 * wrapped in a success response.
 */
package app.jsapi.network

import app.api.BridgeCallback
import app.api.BridgeResponse
import app.api.BridgeSource
import app.api.BridgeThread
import app.bridge.event.BaseBridgeHandler
import com.blankj.utilcode.util.NetworkUtils
import org.json.JSONObject

class GetNetworkTypeHandler : BaseBridgeHandler<JSONObject>() {
    override fun getName(): String {
        return "getNetworkType"
    }

    /**
     * Only forwards to the base invoke; its one difference from the base method is the
     * BridgeThread annotation it carries.
     */
    @BridgeThread(thread = 2)
    override fun invoke(source: BridgeSource, param: JSONObject, callback: BridgeCallback) {
        super.invoke(source, param, callback)
    }

    override fun handle(source: BridgeSource, param: JSONObject): BridgeResponse {
        // Any NetworkUtils type not listed here and a null result both fall to unknown, so the
        // caller receives one of eight labels: ethernet, wifi, 5g, 4g, 3g, 2g, none or unknown.
        val networkType = when (NetworkUtils.getNetworkType()) {
            NetworkUtils.NetworkType.NETWORK_ETHERNET -> "ethernet"
            NetworkUtils.NetworkType.NETWORK_WIFI -> "wifi"
            NetworkUtils.NetworkType.NETWORK_5G -> "5g"
            NetworkUtils.NetworkType.NETWORK_4G -> "4g"
            NetworkUtils.NetworkType.NETWORK_3G -> "3g"
            NetworkUtils.NetworkType.NETWORK_2G -> "2g"
            NetworkUtils.NetworkType.NETWORK_NO -> "none"
            null -> "unknown"
            else -> "unknown"
        }
        val resultJson = JSONObject()
            .put("networkType", networkType)
        // On a Wi-Fi connection the payload is {"networkType":"wifi"}.
        return BridgeResponse.success(resultJson)
    }
}

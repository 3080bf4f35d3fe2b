/*
 * Handles saveCookies by reading the domainList strings and, when the source is a WebPageView,
 * passing them to its syncCookieToNative. It answers success in every case, including a missing
 * domainList or a non-web source.
 */
package app.jsapi.network

import app.api.BridgeResponse
import app.api.BridgeSource
import app.bridge2.WebPageView
import app.bridge.event.BaseBridgeHandler
import org.json.JSONObject

class SaveCookiesHandler : BaseBridgeHandler<JSONObject>() {

    override fun getName(): String {
        return "saveCookies"
    }

    override fun handle(source: BridgeSource, param: JSONObject): BridgeResponse {
        param.optJSONArray("domainList")?.let { domainList ->
            val domains = mutableListOf<String>()
            for (i in 0 until domainList.length()) {
                domains.add(domainList.optString(i))
            }
            if (source is WebPageView) {
                source.syncCookieToNative(domains)
            }
        }
        return BridgeResponse.success()
    }
}

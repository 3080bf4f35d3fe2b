/*
 * Lists the handlers for network type, requests and cookie saving as JsFunction objects, creating
 * fresh instances on each getFunctions call.
 */
package app.bridge.event

import app.api.JsFunction
import app.jsapi.network.GetNetworkTypeHandler
import app.jsapi.network.RequestHandler
import app.jsapi.network.SaveCookiesHandler

class CoreJsApiProvider : JsApiProvider() {
    override fun getFunctions(): List<JsFunction<*>> {
        return listOf(
            GetNetworkTypeHandler(),
            RequestHandler(),
            SaveCookiesHandler()
        )
    }
}

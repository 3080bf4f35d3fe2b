package app.bridge.event

import app.api.JsFunction
import app.jsapi.network.CoreHandlerOne
import app.jsapi.network.CoreHandlerThree
import app.jsapi.network.CoreHandlerTwo

/**
 * Registers the core bridge handlers; the list is rebuilt on each call.
 */
class CoreJsApiProvider : JsApiProvider() {
    override fun getFunctions(): List<JsFunction<*>> {
        return listOf(
            CoreHandlerOne(),
            CoreHandlerTwo(),
            CoreHandlerThree()
        )
    }
}

package app.bridge.event

import app.bridge.api.JsFunction
import app.bridge.event.core.CoreHandlerOne
import app.bridge.event.core.CoreHandlerThree
import app.bridge.event.core.CoreHandlerTwo

/**
 * Registers the core bridge handlers; the list is rebuilt on each call.
 */
class CoreJsApiProvider : JsApiProvider() {
    override fun createHandlers(): List<JsFunction<*>> {
        return listOf(
            CoreHandlerOne(),
            CoreHandlerTwo(),
            CoreHandlerThree()
        )
    }
}

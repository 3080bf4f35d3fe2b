package app.bridge.event

import app.api.JsFunction
import app.bridge.event.ui.UiHandlerFour
import app.bridge.event.ui.UiHandlerOne
import app.bridge.event.ui.UiHandlerThree
import app.bridge.event.ui.UiHandlerTwo

/**
 * Registers the UI bridge handlers; new instances are built on each call.
 */
class UiJsApiProvider : JsApiProvider() {
    override fun getFunctions(): List<JsFunction<*>> {
        return listOf(
            UiHandlerOne(),
            UiHandlerTwo(),
            UiHandlerThree(),
            UiHandlerFour()
        )
    }
}

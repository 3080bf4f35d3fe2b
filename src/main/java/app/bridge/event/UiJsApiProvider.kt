/*
 * Exposes handlers for toast, loading show and hide, modal and image modal as JsFunction objects,
 * building a new five-item list on each getFunctions call.
 */
package app.bridge.event

import app.api.JsFunction
import app.ui.bridge.HideLoadingHandler
import app.ui.bridge.ShowImageModalHandler
import app.ui.bridge.ShowLoadingHandler
import app.ui.bridge.ShowModalHandler
import app.ui.bridge.ShowToastHandler

class UiJsApiProvider : JsApiProvider() {
    override fun getFunctions(): List<JsFunction<*>> {
        return listOf(
            ShowToastHandler(),
            ShowLoadingHandler(),
            HideLoadingHandler(),
            ShowModalHandler(),
            ShowImageModalHandler()
        )
    }
}

/*
 * Supplies the five UI bridge functions: showing and hiding a loading dialog, a toast, a text
 * modal and an image modal.
 */
package app.ui.bridge

import app.api.JsFunction
import app.bridge.event.JsApiProvider

/**
 * UI 相关桥接接口
 */
class BridgeModuleRegistry : JsApiProvider() {
    override fun getFunctions(): List<JsFunction<*>> {
        return listOf(
            HideLoadingHandler(), ShowImageModalHandler(), ShowLoadingHandler(),
            ShowModalHandler(), ShowToastHandler()
        )
    }

}

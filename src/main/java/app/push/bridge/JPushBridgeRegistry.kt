/*
 * Provides the JPush bridge to the JS API; each `getFunctions` call builds a fresh
 * `JPushBridgeModule`.
 */
package app.push.bridge

import app.api.JsFunction
import app.bridge.event.JsApiProvider

class JPushBridgeRegistry: JsApiProvider() {

    override fun getFunctions(): List<JsFunction<*>> {
        return listOf(
            JPushBridgeModule()
        )
    }

}

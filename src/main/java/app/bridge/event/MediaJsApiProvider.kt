/*
 * Returns the bridge functions for clearing cache and for getting and setting app group, local
 * global and session global data. Each getFunctions call builds seven new instances, so two
 * returned lists never share a handler object.
 */
package app.bridge.event

import app.api.JsFunction
import app.bridge.event.media.ClearCacheBridge
import app.bridge.event.media.GetAppGroupDataBridge
import app.bridge.event.media.GetLocalGlobalDataBridge
import app.bridge.event.media.GetSessionGlobalDataBridge
import app.bridge.event.media.SetAppGroupDataBridge
import app.bridge.event.media.SetLocalGlobalDataBridge
import app.bridge.event.media.SetSessionGlobalDataBridge

class MediaJsApiProvider : JsApiProvider() {
    override fun getFunctions(): List<JsFunction<*>> {
        return listOf(
            ClearCacheBridge(),
            GetAppGroupDataBridge(),
            GetLocalGlobalDataBridge(),
            GetSessionGlobalDataBridge(),
            SetAppGroupDataBridge(),
            SetLocalGlobalDataBridge(),
            SetSessionGlobalDataBridge()
        )
    }
}

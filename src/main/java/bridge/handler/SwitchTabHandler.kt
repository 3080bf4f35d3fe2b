/*
 * Switches the home screen to a tab in two steps. It posts the tag and optional data on the
 * "bridge_home_switch_tab" bus, then routes to the bridge main activity with the same tag as
 * "tab_tag".
 */
package bridge.handler

import app.api.BridgeResponse
import app.api.BridgeSource
import app.bridge.event.BaseBridgeHandler
import com.zendemex.library.livebus.LiveEventBus
import com.zendemex.library.router.impl.DGRouter
import com.zendemex.module.base.constant.PageKey
import org.json.JSONObject

class SwitchTabHandler : BaseBridgeHandler<JSONObject>() {

    override fun handle(source: BridgeSource, param: JSONObject): BridgeResponse {
        val tag = param.optString("tag")
        // opt returns null when "data" is absent, so the pair's second value is nullable.
        LiveEventBus.get<Pair<String, Any?>>("bridge_home_switch_tab").post(Pair(param.optString("tag"), param.opt("data")))
        DGRouter.with(source.context())
            .host(PageKey.Bridge.module)
            .path("activity_bridge_main")
            .putString("tab_tag", tag)
            .forward()
        return BridgeResponse.success()
    }

    override fun getName(): String = "switchTab"
}

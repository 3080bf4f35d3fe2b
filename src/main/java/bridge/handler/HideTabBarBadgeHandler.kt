/*
 * Turns a hideTabBarBadge bridge call into a hide event on the "bridge_home_bubble" bus and
 * reports success without waiting for any listener.
 */
package bridge.handler

import app.api.BridgeResponse
import app.api.BridgeSource
import app.bridge.event.BaseBridgeHandler
import com.zendemex.library.livebus.LiveEventBus
import com.zendemex.module.model.bridge.BridgeHomeBubbleBean
import org.json.JSONObject

class HideTabBarBadgeHandler : BaseBridgeHandler<JSONObject>() {

    override fun handle(source: BridgeSource, param: JSONObject): BridgeResponse {
        LiveEventBus.get<BridgeHomeBubbleBean>("bridge_home_bubble")
            .post(BridgeHomeBubbleBean.hide(param.optString("tag")))
        return BridgeResponse.success()
    }

    override fun getName(): String = "hideTabBarBadge"
}

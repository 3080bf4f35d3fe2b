/*
 * Shows a badge on a home tab by posting a show event with the tag, text and red-dot flag to the
 * "bridge_home_bubble" bus. HideTabBarBadgeHandler posts its hide event on the same channel.
 */
package bridge.handler

import app.api.BridgeResponse
import app.api.BridgeSource
import app.bridge.event.BaseBridgeHandler
import com.zendemex.library.livebus.LiveEventBus
import com.zendemex.module.model.bridge.BridgeHomeBubbleBean
import org.json.JSONObject

class ShowTabBarBadgeHandler : BaseBridgeHandler<JSONObject>() {

    override fun handle(source: BridgeSource, param: JSONObject): BridgeResponse {
        // redDot defaults to true when the key is absent or not a boolean.
        LiveEventBus.get<BridgeHomeBubbleBean>("bridge_home_bubble")
            .post(
                BridgeHomeBubbleBean.show(
                    param.optString("tag"),
                    param.optString("text"),
                    param.optBoolean(
                        "redDot",
                        true
                    )
                )
            )
        return BridgeResponse.success()
    }

    override fun getName(): String = "showTabBarBadge"
}

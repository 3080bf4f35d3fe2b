package app.bridge.event.handlers

import app.bridge.event.BaseBridgeHandler
import f.b.a.d.d_2
import app.api.BridgeResponse
import app.api.BridgeSource
import org.json.JSONObject

/**
 * Bridge handler 关闭
 */
class AppExitHandler : BaseBridgeHandler<JSONObject>() {

    override fun getName() = "appExit"

    /**
     * Replies success after d_2.a() returns. An exception from it propagates and no reply is sent.
     */
    override fun handle(source: BridgeSource, param: JSONObject): BridgeResponse {
        d_2.a()
        return BridgeResponse.success()
    }
}

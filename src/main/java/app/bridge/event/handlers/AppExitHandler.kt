package app.bridge.event.handlers

import app.bridge.event.BaseBridgeHandler
import com.blankj.utilcode.util.AppUtils
import app.api.BridgeResponse
import app.api.BridgeSource
import org.json.JSONObject

/**
 * Bridge handler 关闭
 */
class AppExitHandler : BaseBridgeHandler<JSONObject>() {

    override fun getName() = "appExit"

    /**
     * Replies success after exitApp() returns. An exception from it propagates and no reply is sent.
     */
    override fun handle(source: BridgeSource, param: JSONObject): BridgeResponse {
        AppUtils.exitApp()
        return BridgeResponse.success()
    }
}

package bridge.handler

import app.core.bridge.api.EventMessage
import org.json.JSONObject

class DeviceHandlerThree : EventMessage<JSONObject>() {

    override fun methodName(): String {
        return "onNavBarRightItemClick"
    }
}

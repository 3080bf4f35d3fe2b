package bridge.handler

import app.api.EventMessage
import org.json.JSONObject

class DeviceHandlerThree : EventMessage<JSONObject>() {

    override fun getName(): String {
        return "onNavBarRightItemClick"
    }
}

package bridge.handler

import app.api.EventMessage
import org.json.JSONObject

class DeviceHandlerTwo : EventMessage<JSONObject>() {

    override fun methodName(): String {
        return "onNavBarLeftItemClick"
    }

}

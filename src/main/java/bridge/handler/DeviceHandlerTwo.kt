package bridge.handler

import app.core.bridge.api.EventMessage
import org.json.JSONObject

class DeviceHandlerTwo : EventMessage<JSONObject>() {

    override fun methodName(): String {
        return "onNavBarLeftItemClick"
    }

}

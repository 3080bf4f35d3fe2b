package bridge.handler

import app.api.EventMessage
import org.json.JSONObject

class DeviceHandlerTwo : EventMessage<JSONObject>() {

    override fun getName(): String {
        return "onNavBarLeftItemClick"
    }

}

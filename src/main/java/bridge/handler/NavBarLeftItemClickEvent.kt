/*
 * Declares the onNavBarLeftItemClick event; its only member is the name.
 */
package bridge.handler

import app.api.EventMessage
import org.json.JSONObject

class NavBarLeftItemClickEvent : EventMessage<JSONObject>() {

    override fun getName(): String {
        return "onNavBarLeftItemClick"
    }

}

/*
 * Declares the onNavBarRightItemClick event; its only member is the name.
 */
package bridge.handler

import app.api.EventMessage
import org.json.JSONObject

class NavBarRightItemClickEvent : EventMessage<JSONObject>() {

    override fun getName(): String {
        return "onNavBarRightItemClick"
    }
}

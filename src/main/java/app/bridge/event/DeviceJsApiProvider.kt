package app.bridge.event

import app.api.JsFunction
import bridge.handler.DeviceHandlerEight
import bridge.handler.DeviceHandlerEleven
import bridge.handler.DeviceHandlerFifteen
import bridge.handler.DeviceHandlerFive
import bridge.handler.DeviceHandlerFour
import bridge.handler.DeviceHandlerFourteen
import bridge.handler.DeviceHandlerNine
import bridge.handler.DeviceHandlerNineteen
import bridge.handler.DeviceHandlerOne
import bridge.handler.DeviceHandlerSeven
import bridge.handler.DeviceHandlerSeventeen
import bridge.handler.DeviceHandlerSix
import bridge.handler.DeviceHandlerSixteen
import bridge.handler.DeviceHandlerTen
import bridge.handler.DeviceHandlerThirteen
import bridge.handler.DeviceHandlerThree
import bridge.handler.DeviceHandlerTwelve
import bridge.handler.DeviceHandlerTwo
import bridge.handler.DeviceHandlerEighteen

/**
 * Registers the device bridge handlers. Each call builds fresh instances, so any handler state is
 * not shared between lists. The order here follows the handler names, with Eighteen imported last,
 * and has no effect shown in this file. A new device handler must be added to this list, or it is
 * never exposed to JS.
 */
class DeviceJsApiProvider : JsApiProvider() {
    override fun getFunctions(): List<JsFunction<*>> {
        return listOf(
            DeviceHandlerOne(),
            DeviceHandlerTwo(),
            DeviceHandlerThree(),
            DeviceHandlerFour(),
            DeviceHandlerFive(),
            DeviceHandlerSix(),
            DeviceHandlerSeven(),
            DeviceHandlerEight(),
            DeviceHandlerNine(),
            DeviceHandlerTen(),
            DeviceHandlerEleven(),
            DeviceHandlerTwelve(),
            DeviceHandlerThirteen(),
            DeviceHandlerFourteen(),
            DeviceHandlerFifteen(),
            DeviceHandlerSixteen(),
            DeviceHandlerSeventeen(),
            DeviceHandlerEighteen(),
            DeviceHandlerNineteen()
        )
    }
}

package app.bridge.event

import app.bridge.api.JsFunction
import app.bridge.event.device.DeviceHandlerEight
import app.bridge.event.device.DeviceHandlerEleven
import app.bridge.event.device.DeviceHandlerFifteen
import app.bridge.event.device.DeviceHandlerFive
import app.bridge.event.device.DeviceHandlerFour
import app.bridge.event.device.DeviceHandlerFourteen
import app.bridge.event.device.DeviceHandlerNine
import app.bridge.event.device.DeviceHandlerNineteen
import app.bridge.event.device.DeviceHandlerOne
import app.bridge.event.device.DeviceHandlerSeven
import app.bridge.event.device.DeviceHandlerSeventeen
import app.bridge.event.device.DeviceHandlerSix
import app.bridge.event.device.DeviceHandlerSixteen
import app.bridge.event.device.DeviceHandlerTen
import app.bridge.event.device.DeviceHandlerThirteen
import app.bridge.event.device.DeviceHandlerThree
import app.bridge.event.device.DeviceHandlerTwelve
import app.bridge.event.device.DeviceHandlerTwo
import app.bridge.event.device.DeviceHandlerEighteen

/**
 * Registers the device bridge handlers. Each call builds fresh instances, so any handler state is
 * not shared between lists. The order here follows the handler names, with Eighteen imported last,
 * and has no effect shown in this file. A new device handler must be added to this list, or it is
 * never exposed to JS.
 */
class DeviceJsApiProvider : JsApiProvider() {
    override fun createHandlers(): List<JsFunction<*>> {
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

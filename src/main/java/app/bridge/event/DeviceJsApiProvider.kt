/*
 * Gathers handlers for windows, navigation bar items, colors and title, option menu, tab switching
 * and badges, screen orientation and screenshots into one list of JsFunction objects returned by
 * getFunctions.
 */
package app.bridge.event

import app.api.JsFunction
import bridge.handler.CloseWindowHandler
import bridge.handler.GetCurrentWindowsHandler
import bridge.handler.HideOptionMenuHandler
import bridge.handler.HideTabBarBadgeHandler
import bridge.handler.NavBarDesignSizeHandler
import bridge.handler.NavBarLeftItemClickEvent
import bridge.handler.NavBarRightItemClickEvent
import bridge.handler.OpenWindowHandler
import bridge.handler.ScreenshotEvent
import bridge.handler.SetNavBarLeftItemsHandler
import bridge.handler.SetNavBarRightItemsHandler
import bridge.handler.SetNavbarAttributesHandler
import bridge.handler.SetNavigationBarColorHandler
import bridge.handler.SetNavigationBarTitleHandler
import bridge.handler.SetOptionMenuHandler
import bridge.handler.SetupScreenOrientationHandler
import bridge.handler.ShowOptionMenuHandler
import bridge.handler.ShowTabBarBadgeHandler
import bridge.handler.SwitchTabHandler

/**
 * Registers the device bridge handlers. Each call builds fresh instances, so any handler state is
 * not shared between lists. A new device handler must be added to this list, or it is
 * never exposed to JS.
 */
class DeviceJsApiProvider : JsApiProvider() {
    override fun getFunctions(): List<JsFunction<*>> {
        // Entries named as events (left and right navigation bar item clicks, screenshot) share
        // the JsFunction type with the handlers, so they sit in the same list. The list has
        // nineteen entries, and an entry removed here is no longer returned by this provider.
        return listOf(
            CloseWindowHandler(),
            NavBarLeftItemClickEvent(),
            NavBarRightItemClickEvent(),
            ScreenshotEvent(),
            GetCurrentWindowsHandler(),
            NavBarDesignSizeHandler(),
            OpenWindowHandler(),
            HideOptionMenuHandler(),
            ShowOptionMenuHandler(),
            SetNavbarAttributesHandler(),
            SetNavBarLeftItemsHandler(),
            SetNavBarRightItemsHandler(),
            SetNavigationBarColorHandler(),
            SetNavigationBarTitleHandler(),
            SetOptionMenuHandler(),
            SetupScreenOrientationHandler(),
            SwitchTabHandler(),
            HideTabBarBadgeHandler(),
            ShowTabBarBadgeHandler()
        )
    }
}

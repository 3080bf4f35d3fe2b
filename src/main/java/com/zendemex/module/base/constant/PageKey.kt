/*
 * Groups page and module identifiers: Module lists bare module strings, while Dokit, BridgeX5 and
 * Bridge each give their module name through IModuleName, next to the page IDs that belong to it.
 */
package com.zendemex.module.base.constant

/**
 * Desc: 页面标识
 *
 */
object PageKey {

    object Module {

        const val PUSH_JG = "jpush"

        const val BRIDGE = "bridge"

        const val BRIDGE_X5 = "bridge-x5"

        const val LOCATION = "location"

        const val SHARE = "share"

        const val FEEDBACK = "feedback"

        const val SHORTCUT = "shortcut"

        const val MAP = "map"
    }

    /**
     * An interface property cannot be const, so module is read from the object instance, which
     * lets callers treat these objects alike by their module name.
     */
    interface IModuleName {
        val module: String
    }

    object Dokit : IModuleName {

        override val module = "dokit"

        const val ACTIVITY_DOKIT = "activity_dokit"

        const val FRAGMENT_PAGE_URL_KIT = "fragment_page_url_kit"

        const val FRAGMENT_DESIGNER_KIT = "fragment_designer_kit"

        const val FRAGMENT_TESTER_KIT = "fragment_tester_kit"

        const val FRAGMENT_FUNCTION_KIT = "fragment_function_kit"

        const val FRAGMENT_CONFIG_KIT = "fragment_config_kit"

        const val FRAGMENT_CONFIG_ADD = "fragment_config_add"

        const val FRAGMENT_COOKIE_KIT = "fragment_cookie_kit"

        const val FRAGMENT_DEVELOPER_KIT = "fragment_developer_kit"

        const val FRAGMENT_CONTROL_KIT = "fragment_control_kit"

        const val FRAGMENT_QR_CODE = "fragment_qr_code"

        const val FRAGMENT_IM_KIT = "fragment_im_kit"

        const val FRAGMENT_NETCA_KIT = "fragment_netca_kit"
    }

    object BridgeX5 : IModuleName {

        /**
         * This repeats the literal of Module.BRIDGE_X5 instead of referring to it, so a change to
         * either must be made to both; the same holds for Bridge.module and Module.BRIDGE.
         */
        override val module = "bridge-x5"

        const val FRAGMENT_X5_WEB_VIEW = "fragment_x5_web_view"
    }

    object Bridge : IModuleName {

        override val module = "bridge"

        const val ACTIVITY_BRIDGE = "activity_bridge"

        const val ACTIVITY_BRIDGE_HOME = "activity_bridge_main"

        const val FRAGMENT_WEB_VIEW = "fragment_web_view"

        const val FRAGMENT_DEF_WEB_VIEW = "fragment_def_web_view"
    }


}

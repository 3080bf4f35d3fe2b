/*
 * Names the event notification IDs shared by senders and listeners; every value is the lowercase
 * form of its constant name.
 */
package com.zendemex.module.base.constant

/**
 * Desc: 事件通知 ID 常量
 *
 */
object EventKey {

    const val BRIDGE_APP_SHARED_DATA_CHANGE = "bridge_app_shared_data_change"

    const val BRIDGE_AUTH_LOGIN = "bridge_auth_login"

    const val BRIDGE_AUTH_LOGOUT = "bridge_auth_logout"

    const val BRIDGE_HOME_SWITCH_TAB = "bridge_home_switch_tab"

    const val BRIDGE_HOME_PAGE_CONFIG = "bridge_home_page_config"

    const val BRIDGE_HOME_BUBBLE = "bridge_home_bubble"

}

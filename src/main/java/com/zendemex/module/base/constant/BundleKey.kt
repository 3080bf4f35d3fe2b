/*
 * Collects the string keys used to put and read page arguments in a Bundle, so sender and receiver
 * share one spelling; the CHAT_ group is for the IM pages.
 */
package com.zendemex.module.base.constant

/**
 * Desc: 页面参数KEY
 *
 */
object BundleKey {

    const val TAB_TAG = "tab_tag"

    /**
     * Unlike the other keys, this value is in camel case and must be matched exactly.
     */
    const val WAKEUP_URI = "AppWakeupData"

    const val JUMP_WITH_HOME_PAGE = "with_home_page"

    const val MAP_NAVIGATE_DATA = "map_navigate_data"

    const val VIDEO_FEED_LIST_PARAM = "video_feed_list_param"

    const val KEYWORD = "keyword"

    const val QR_CODE = "qr_code"

    const val APP_ENV_CONFIG = "app_env_config"

    const val BRIDGE_PAGE_INFO = "bridge_page_info"

    const val BRIDGE_PAGE_LAZY_LOAD = "bridge_page_lazy_load"

    const val TARGET_FRAGMENT = "target_fragment"

    const val PAGE_TITLE = "page_title"

    /**
     * The name and value differ: this key is stored as page_error_tip, so readers must use the
     * constant, not a literal made from its name.
     */
    const val DESC = "page_error_tip"

    const val OPEN_URL = "open_url"

    const val OPEN_BY_SYSTEM = "open_by_system"

    const val PAGE_ORIENTATION = "page_orientation"

    const val PAGE_SUPPORTED_ORIENTATION = "page_supported_orientation"

    // IM 页面入参
    const val CHAT_WITH_CONV_LIST = "chat_with_conv_list"

    const val CHAT_SESSION_ID = "chat_session_id"

    const val CHAT_SESSION_TYPE = "chat_session_type"

    const val CHAT_MESSAGE_ANCHOR = "chat_message_anchor"

    const val CHAT_SESSION_UNREAD_COUNT = "chat_session_unread_count"

    const val CHAT_CONTACT_SHOW_CONTROL = "chat_contact_show_control"

    const val CHAT_SESSION_CUSTOMIZATION = "chat_session_customization"

    const val CHAT_SESSION_MESSAGE = "chat_session_message"

    const val CHAT_ACCOUNT_ID = "chat_account_id"
}

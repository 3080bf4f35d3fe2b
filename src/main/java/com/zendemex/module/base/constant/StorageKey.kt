/*
 * Holds keys for stored app values; the nested Name object keeps its two entries apart from those
 * top-level keys.
 */
package com.zendemex.module.base.constant

/**
 * Desc: 存储key
 *
 */
object StorageKey {

    const val APP_CURRENT_ENVIRONMENT = "dev_app_current_environment"

    const val APP_GLOBAL_CONFIG = "app_global_config"

    const val HOME_PAGE_CONFIG = "home_page_config"

    const val LAUNCHER_CONFIG = "launcher_config"

    const val APP_USE_X5_WEBKIT = "dev_app_use_x5_webkit"

    object Name {
        const val DG_IM_USER_DATA = "dg_im_user_data"

        const val DG_SHARE_DATA = "dg_share_data_file"
    }
}

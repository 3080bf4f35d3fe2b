/*
 * Defines metadata key names; each value is spelled exactly like its constant, so lookups by
 * either match.
 */
package com.zendemex.module.base.constant

/**
 * Desc: metadata 定义
 *
 */
object MetaDataKey {

    const val FWZ_APP_CHANNEL = "FWZ_APP_CHANNEL"

    const val FWZ_APP_SCHEME = "FWZ_APP_SCHEME"

    const val FWZ_BRIDGE_HOST = "FWZ_BRIDGE_HOST"

    const val BRIDGE_WEB_KIT_TYPE = "BRIDGE_WEB_KIT_TYPE"

    const val BRIDGE_API_VERSION = "BRIDGE_API_VERSION"
}

/*
 * Exposes the bridge host, read from ConfigUtils once on first access.
 */
package app.bridge2

import lib.util.ConfigUtils

object BridgeConfig {

    val host: String by lazy { ConfigUtils.getString("FWZ_BRIDGE_HOST") }

}

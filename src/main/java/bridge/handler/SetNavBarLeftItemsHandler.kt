/*
 * Replaces the left navigation bar items for setNavBarLeftItems. The bridge config's converter for
 * a list of DGNavigationBar.MenuItem turns the items JSON string into objects, and their icon
 * sizes are changed from dp to pixels. The list is then stored on the page config, which is
 * applied to the source. Sources without a page config get an INNER_ERROR.
 */
package bridge.handler

import app.api.BridgeResponse
import app.api.BridgeSource
import app.bridge.Bridge
import app.bridge2.ResultCode
import app.bridge.event.BaseBridgeHandler
import app.bridge.page.PageConfigHolder
import com.blankj.utilcode.util.ConvertUtils
import com.google.gson.reflect.TypeToken
import com.zendemex.library.uikit.DGNavigationBar
import org.json.JSONObject

class SetNavBarLeftItemsHandler : BaseBridgeHandler<JSONObject>() {
    override fun getName(): String {
        return "setNavBarLeftItems"
    }

    private fun parseMenuItems(
        source: BridgeSource,
        items: String
    ): List<DGNavigationBar.MenuItem>? {
        // The parameterized List<MenuItem> type is what findParamConverter is given to choose a
        // converter.
        val listType = TypeToken.getParameterized(
            MutableList::class.java, DGNavigationBar.MenuItem::class.java
        ).type
        val leftMenuItems =
            Bridge.getConfig(source).findParamConverter(listType).convert(items) as List<DGNavigationBar.MenuItem>?

        leftMenuItems?.forEach {
            val iconHeight = it.iconHeight
            // Null sizes stay null; a 24 dp icon on a density 3.0 screen becomes 72 px.
            if (iconHeight != null) {
                it.iconHeight = ConvertUtils.dp2px(iconHeight.toFloat())
            }
            val iconWidth = it.iconWidth
            if (iconWidth != null) {
                it.iconWidth = ConvertUtils.dp2px(iconWidth.toFloat())
            }
        }
        return leftMenuItems
    }

    override fun handle(source: BridgeSource, param: JSONObject): BridgeResponse {
        if (source !is PageConfigHolder) {
            return BridgeResponse.error(
                ResultCode.INNER_ERROR.errCode,
                "source need impl IBridgePageModel"
            )
        }
        val pageConfig = source.pageConfig()
        pageConfig.leftMenuItems = parseMenuItems(source, param.optString("items"))
        pageConfig.applyToPage(source)
        return BridgeResponse.success()
    }
}

/*
 * Replaces the right-hand navigation bar items of a bridge page with a list given as JSON. handle
 * checks that the source carries a page config. parseMenuItems turns the "items" string into menu
 * items through the converter the bridge config supplies for List<MenuItem>, then scales icon
 * sizes from dp to pixels. applyToPage then pushes the updated config to the page.
 */
package bridge.handler

import app.bridge.Bridge
import app.api.BridgeResponse
import app.api.BridgeSource
import app.bridge.event.BaseBridgeHandler
import app.bridge.page.PageConfigHolder
import app.bridge2.ResultCode
import com.blankj.utilcode.util.ConvertUtils
import com.zendemex.library.uikit.DGNavigationBar
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

class SetNavBarRightItemsHandler : BaseBridgeHandler<JSONObject>() {

    fun parseMenuItems(source: BridgeSource, itemsJson: String): List<DGNavigationBar.MenuItem>? {
        val type = TypeToken.getParameterized(List::class.java, DGNavigationBar.MenuItem::class.java).type
        val items = Bridge.getConfig(source).findParamConverter(type).convert(itemsJson) as MutableList<DGNavigationBar.MenuItem>?
        items?.forEach {
            // Only sizes present in the JSON are scaled; a null size stays null.
            it.iconHeight = it.iconHeight?.let { height -> ConvertUtils.dp2px(height.toFloat()) }
            it.iconWidth = it.iconWidth?.let { width -> ConvertUtils.dp2px(width.toFloat()) }
        }
        return items
    }

    override fun handle(source: BridgeSource, param: JSONObject): BridgeResponse {
        if (source !is PageConfigHolder) {
            // Sources without a page config get an error response, and the page is left unchanged.
            return BridgeResponse.error(ResultCode.INNER_ERROR.errCode, "source need impl IBridgePageModel")
        }
        val pageModel = source.pageConfig()
        pageModel.setRightMenuItems(parseMenuItems(source, param.optString("items")))
        pageModel.applyToPage(source)
        return BridgeResponse.success()
    }

    override fun getName(): String = "setNavBarRightItems"
}

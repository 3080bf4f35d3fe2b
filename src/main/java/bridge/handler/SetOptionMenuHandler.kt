/*
 * Sets the right-hand menu items of a bridge page and can also hide its more button. Parsing works
 * as in SetNavBarRightItemsHandler: the bridge config's converter turns the "items" JSON string
 * into a list of menu items. Their icon sizes are scaled from dp to pixels before the list is
 * stored in the page config and applied.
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

class SetOptionMenuHandler : BaseBridgeHandler<JSONObject>() {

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
            return BridgeResponse.error(ResultCode.INNER_ERROR.errCode, "source need impl IBridgePageModel")
        }
        val pageModel = source.pageConfig()
        // The items are replaced on every call, even when only hideMore is meant to change.
        pageModel.setRightMenuItems(parseMenuItems(source, param.optString("items")))
        if (param.has("hideMore")) {
            val pageInfoBean = pageModel.getPageInfoBean()
            pageInfoBean.isShowMore = !param.optBoolean("hideMore")
        }
        pageModel.applyToPage(source)
        return BridgeResponse.success()
    }

    override fun getName(): String = "setOptionMenu"
}

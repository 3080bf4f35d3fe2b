/*
 * Updates the title text, size and color of a bridge page's navigation bar from a JSON object,
 * then applies the change. Keys that are not present leave the current values in place.
 */
package bridge.handler

import app.api.BridgeResponse
import app.api.BridgeSource
import app.bridge.event.BaseBridgeHandler
import app.bridge.page.PageConfigHolder
import app.bridge2.ResultCode
import com.zendemex.library.uikit.utils.DGResource
import org.json.JSONObject

/**
 *  "title": "这是title",  //设置标题；
 *  "titleFontSize": 20,   //设置标题字号大小
 *  "titleColor": "#999999"   //设置标题文字颜色；
 */
class SetNavigationBarTitleHandler : BaseBridgeHandler<JSONObject>() {

    override fun handle(source: BridgeSource, param: JSONObject): BridgeResponse {
        // A source with no page config gets an error response, and nothing changes.
        if (source !is PageConfigHolder) {
            return BridgeResponse.error(ResultCode.INNER_ERROR.errCode, "source need impl IBridgePageModel")
        }
        val pageModel = source.pageConfig()
        val pageInfoBean = pageModel.getPageInfoBean()
        if (param.has("title")) {
            pageInfoBean.titleText = param.optString("title")
        }
        if (param.has("titleFontSize")) {
            // optInt reads a non-numeric titleFontSize as 0.
            pageInfoBean.titleTextSize = param.optInt("titleFontSize")
        }
        if (param.has("titleColor")) {
            pageInfoBean.titleTextColor = DGResource.getColor(param.optString("titleColor"))
        }
        // The page shows the new title only after applyToPage runs.
        pageModel.applyToPage(source)
        return BridgeResponse.success()
    }

    override fun getName(): String = "setNavigationBarTitle"
}

/*
 * Sets only the colors of a bridge page's navigation bar, handling frontColor and backgroundColor
 * the same way as SetNavbarAttributesHandler, then applies the page config.
 */
package bridge.handler

import android.graphics.Color
import app.api.BridgeResponse
import app.api.BridgeSource
import app.bridge.event.BaseBridgeHandler
import app.bridge.page.PageConfigHolder
import app.bridge2.ResultCode
import com.zendemex.library.uikit.utils.DGResource
import org.json.JSONObject

/**
 *  "frontColor": "#ffffff",  //导航栏前景色， 包含导航栏标题颜色，导航栏按钮颜色，状态栏前景色；
 *  "backgroundColor": "#ffffff"   //导航栏背景色，包含导航栏背景色；
 */
class SetNavigationBarColorHandler : BaseBridgeHandler<JSONObject>() {

    override fun handle(source: BridgeSource, param: JSONObject): BridgeResponse {
        if (source !is PageConfigHolder) {
            return BridgeResponse.error(ResultCode.INNER_ERROR.errCode, "source need impl IBridgePageModel")
        }
        val pageModel = source.pageConfig()
        val pageInfoBean = pageModel.getPageInfoBean()
        if (param.has("frontColor")) {
            // An unreadable frontColor falls back to black, and the one value tints status bar
            // icons, bar buttons and title alike.
            val frontColor = DGResource.getColor(param.optString("frontColor"), Color.BLACK)
            pageInfoBean.statusBarTintColor = frontColor
            pageInfoBean.navBarTintColor = frontColor
            pageInfoBean.titleTextColor = frontColor
        }
        if (param.has("backgroundColor")) {
            // The navigation bar and the status bar share this background color.
            val backgroundColor = DGResource.getColor(param.optString("backgroundColor"))
            pageInfoBean.navBarBgColor = backgroundColor
            pageInfoBean.statusBarBgColor = backgroundColor
        }
        // Field changes stay in the info bean until this call pushes them to the page.
        pageModel.applyToPage(source)
        return BridgeResponse.success()
    }

    override fun getName(): String = "setNavigationBarColor"
}

/*
 * Applies navigation bar and status bar attributes from one JSON object to a bridge page. Each key
 * is applied only when present, so a partial object leaves the other fields of the page's info
 * bean as they were. Keys are read in a fixed order and several of them write the same field, so a
 * later, narrower key overrides a broader one given in the same call. Nothing reaches the screen
 * until applyToPage runs at the end.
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

class SetNavbarAttributesHandler : BaseBridgeHandler<JSONObject>() {

    override fun handle(source: BridgeSource, param: JSONObject): BridgeResponse {
        // A source with no page config gets an error response, and no field is touched.
        if (source !is PageConfigHolder) {
            return BridgeResponse.error(ResultCode.INNER_ERROR.errCode, "source need impl IBridgePageModel")
        }
        val pageModel = source.pageConfig()
        val pageInfoBean = pageModel.getPageInfoBean()
        if (param.has("frontColor")) {
            // An unreadable frontColor falls back to black, and the one value sets status bar
            // icons, bar buttons and title together.
            val frontColor = DGResource.getColor(param.optString("frontColor"), Color.BLACK)
            pageInfoBean.statusBarTintColor = frontColor
            pageInfoBean.navBarTintColor = frontColor
            pageInfoBean.titleTextColor = frontColor
        }
        if (param.has("backgroundColor")) {
            val backgroundColor = DGResource.getColor(param.optString("backgroundColor"))
            pageInfoBean.navBarBgColor = backgroundColor
            pageInfoBean.statusBarBgColor = backgroundColor
        }
        if (param.has("fullScreen")) {
            pageInfoBean.isFullScreen = param.optBoolean("fullScreen")
        }
        if (param.has("statusColor")) {
            // Runs after backgroundColor, so with both keys the status bar takes statusColor while
            // the nav bar keeps backgroundColor.
            pageInfoBean.statusBarBgColor = DGResource.getColor(param.optString("statusColor"))
        }
        if (param.has("statusBarStyle")) {
            // Overrides the status bar tint that frontColor set above; e.g. frontColor "#ffffff"
            // with statusBarStyle "#000000" gives a white title and buttons over black status bar
            // icons.
            pageInfoBean.statusBarTintColor = DGResource.getColor(param.optString("statusBarStyle"), Color.BLACK)
        }
        if (param.has("statusHidden")) {
            // The hidden flags are inverted into show flags; a value optBoolean cannot read as a
            // boolean counts as false, so the status bar is shown.
            pageInfoBean.isShowStatusBar = !param.optBoolean("statusHidden")
        }
        if (param.has("navBarHidden")) {
            pageInfoBean.isNavBarHidden = param.optBoolean("navBarHidden")
        }
        if (param.has("navBarBackBtnHidden")) {
            pageInfoBean.isShowBack = !param.optBoolean("navBarBackBtnHidden")
        }
        if (param.has("navBarBackBtnTitle")) {
            pageInfoBean.backBtnTitle = param.optString("navBarBackBtnTitle")
        }
        if (param.has("navBarCloseBtnHidden")) {
            pageInfoBean.isShowClose = !param.optBoolean("navBarCloseBtnHidden")
        }
        if (param.has("navBarMoreBtnHidden")) {
            pageInfoBean.isShowMore = !param.optBoolean("navBarMoreBtnHidden")
        }
        if (param.has("navBarTitle")) {
            pageInfoBean.titleText = param.optString("navBarTitle")
        }
        if (param.has("navBarTitleColor")) {
            // Overrides the title color taken from frontColor, as navBarButtonColor below does for
            // the button tint.
            pageInfoBean.titleTextColor = DGResource.getColor(param.optString("navBarTitleColor"))
        }
        if (param.has("navBarTitleFontSize")) {
            // optInt reads a non-numeric size as 0.
            pageInfoBean.titleTextSize = param.optInt("navBarTitleFontSize")
        }
        if (param.has("navBarButtonColor")) {
            pageInfoBean.navBarTintColor = DGResource.getColor(param.optString("navBarButtonColor"))
        }
        if (param.has("navBarButtonFontSize")) {
            pageInfoBean.navBarBtnTextSize = param.optInt("navBarButtonFontSize")
        }
        if (param.has("customItemSpacing")) {
            pageInfoBean.customItemSpacing = param.optInt("customItemSpacing")
        }
        if (param.has("closeItemSpacing")) {
            pageInfoBean.closeItemSpacing = param.optInt("closeItemSpacing")
        }
        if (param.has("navBarBackBtnTitle")) {
            pageInfoBean.backBtnTitle = param.optString("navBarBackBtnTitle")
        }
        if (param.has("allowSideslipBackforward")) {
            pageInfoBean.isAllowBackPressed = param.optBoolean("allowSideslipBackforward", true)
        }
        if (param.has("navBarRightItemsHidden")) {
            pageInfoBean.isShowRightMenu = !param.optBoolean("navBarRightItemsHidden", false)
        }
        if (param.has("navBarLeftItemsHidden")) {
            pageInfoBean.isShowLeftMenu = !param.optBoolean("navBarLeftItemsHidden", false)
        }
        pageModel.applyToPage(source)
        return BridgeResponse.success()
    }

    override fun getName(): String = "setNavbarAttributes"
}

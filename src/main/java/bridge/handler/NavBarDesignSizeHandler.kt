/*
 * Returns what a web page needs to lay out its own navigation bar: the screen size in density
 * units, the pixel ratio, the orientation, and the status bar and navigation bar metrics of the
 * WebPageView. Non-web sources get an INNER_ERROR.
 */
package bridge.handler

import app.api.BridgeResponse
import app.api.BridgeSource
import app.bridge2.ResultCode
import app.bridge2.WebPageView
import app.bridge.event.BaseBridgeHandler
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils
import org.json.JSONObject

class NavBarDesignSizeHandler : BaseBridgeHandler<JSONObject>() {
    override fun getName(): String {
        return "navBarDesignSize"
    }

    override fun handle(source: BridgeSource, param: JSONObject): BridgeResponse {
        if (source is WebPageView) {
            val designNavigationBar = source.navigationBar
            val screenWidth = ScreenUtils.getScreenWidth()
            val screenHeight = ScreenUtils.getScreenHeight()
            val pixelRatio = ScreenUtils.getScreenDensity()
            val isPortrait = ScreenUtils.isPortrait()
            val statusHeight = BarUtils.getStatusBarHeight()

            // Unlike the screen size, these values are passed through without dividing by
            // pixelRatio.
            val barData = JSONObject()
                .put("statusHeight", statusHeight)
                .put("contentBarHeight", designNavigationBar.contentBarHeight)
                .put("contentBarSideOffset", designNavigationBar.paddingStart)
                .put("closeItemSpacing", designNavigationBar.backCloseSpacing)
                .put("customItemSpacing", designNavigationBar.customItemSpacing)

            // Pixel sizes are divided by density: 1080 px wide at density 3.0 gives 360.0.
            val result = JSONObject()
                .put("screenWidth", screenWidth / pixelRatio)
                .put("screenHeight", screenHeight / pixelRatio)
                .put("pixelRatio", pixelRatio)
                .put("currentOrientation", if (isPortrait) "portrait" else "landscape")
                .put("portrait", if (isPortrait) barData else null)
                .put("landscape", if (!isPortrait) barData else null)

            return BridgeResponse.success(result)
        }
        return BridgeResponse.error(ResultCode.INNER_ERROR.errCode, "source need impl IDGBridgeFragment")

    }
}

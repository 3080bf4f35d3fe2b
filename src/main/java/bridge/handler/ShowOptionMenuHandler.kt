/*
 * Shows the page's right menu for showOptionMenu by setting isShowRightMenu to true on the
 * source's page config and applying that config back to the source. Sources without a page config
 * get an INNER_ERROR, and nothing changes.
 */
package bridge.handler

import app.api.BridgeResponse
import app.api.BridgeSource
import app.bridge2.ResultCode
import app.bridge.event.BaseBridgeHandler
import app.bridge.page.PageConfigHolder
import org.json.JSONObject

class ShowOptionMenuHandler : BaseBridgeHandler<JSONObject>() {
    override fun getName(): String {
        return "showOptionMenu"
    }

    override fun handle(source: BridgeSource, param: JSONObject): BridgeResponse {
        if (source !is PageConfigHolder) {
            return BridgeResponse.error(
                ResultCode.INNER_ERROR.errCode,
                "source need impl IBridgePageModel"
            )
        }
        val pageConfig = source.pageConfig()
        pageConfig.pageInfoBean.isShowRightMenu = true
        pageConfig.applyToPage(source)
        return BridgeResponse.success()
    }
}

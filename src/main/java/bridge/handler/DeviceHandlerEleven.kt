package bridge.handler

import app.api.BridgeResponse
import app.api.BridgeSource
import app.bridge.Bridge
import app.bridge2.ResultCode
import app.bridge.event.BaseBridgeHandler
import app.bridge.page.PageConfigHolder
import com.zendemex.library.uikit.DGNavigationBar
import org.json.JSONObject

class DeviceHandlerEleven : BaseBridgeHandler<JSONObject>() {
    override fun methodName(): String {
        return "setNavBarLeftItems"
    }

    private fun parseMenuItems(
        source: BridgeSource,
        items: String
    ): List<DGNavigationBar.MenuItem>? {
        val listType = f.g.c.z.a.c(
            MutableList::class.java, DGNavigationBar.MenuItem::class.java
        ).f()
        val leftMenuItems =
            Bridge.getConfig(source).converter(listType).convert<List<DGNavigationBar.MenuItem>>(items)

        leftMenuItems?.forEach {
            val iconHeight = it.iconHeight
            if (iconHeight != null) {
                it.iconHeight = f.b.a.d.i_2.c(iconHeight)
            }
            val iconWidth = it.iconWidth
            if (iconWidth != null) {
                it.iconWidth = f.b.a.d.i_2.c(iconWidth)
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

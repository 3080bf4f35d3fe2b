/*
 * Reports the page path of every activity in the caller's task, from index 0 upward, under
 * currentWindows in a success response. The task comes from
 * FrameworkFacade.environment.taskStacks, keyed by the activity's task id. A null activity, a
 * missing task or an empty task each yield an INNER_ERROR response.
 */
package bridge.handler

import com.blankj.utilcode.util.ActivityUtils
import app.api.BridgeResponse
import app.api.BridgeSource
import app.bridge2.ResultCode
import app.bridge2.WebPageView
import app.bridge.event.BaseBridgeHandler
import app.bridge.event.toJsonArray
import app.bridge.page.PageModelProvider
import com.zendemex.library.base.FrameworkFacade
import org.json.JSONObject

class GetCurrentWindowsHandler : BaseBridgeHandler<JSONObject>() {
    override fun getName(): String {
        return "getCurrentWindows"
    }

    override fun handle(source: BridgeSource, param: JSONObject): BridgeResponse {
        val activity = ActivityUtils.getActivityByContext(source.context())
        activity?.let {
            val task =
                FrameworkFacade.environment.taskStacks[it.taskId]

            if (task != null) {
                val targetIndex = task.size
                if (targetIndex <= 0) return BridgeResponse.error(
                    ResultCode.INNER_ERROR.errCode,
                    "栈资源不存在"
                )
                val currentWindow = mutableListOf<String>()
                for (index in 0 until targetIndex) {
                    val act = task[index]
                    // Entries that are not a PageModelProvider with a WebPageView model become
                    // empty strings, so each array slot matches its stack index: a native activity
                    // under a web page at /a gives ["", "/a"].
                    val pageSource = if (act is PageModelProvider) act.pageModel else null
                    currentWindow.add((pageSource as? WebPageView)?.pagePath() ?: "")
                }
                return BridgeResponse.success(
                    JSONObject().put(
                        "currentWindows",
                        toJsonArray(currentWindow)
                    )
                )
            }
            return BridgeResponse.error(ResultCode.INNER_ERROR.errCode, "栈资源不存在")
        }
        return BridgeResponse.error(ResultCode.INNER_ERROR.errCode, "activity is null")
    }
}

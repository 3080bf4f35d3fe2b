/*
 * Answers the "appEnterBackground" bridge call by starting the launcher's home activity, which
 * puts this app behind the home screen. It turns the launch result into a success reply or an
 * internal-error failure.
 */
package app.bridge.event.handlers

import android.content.Intent
import app.bridge2.ResultCode
import app.bridge.event.BaseBridgeHandler
import com.blankj.utilcode.util.ActivityUtils
import app.api.BridgeResponse
import app.api.BridgeSource
import org.json.JSONObject

/**
 * Bridge handler 返回桌面
 */
class AppEnterBackgroundHandler : BaseBridgeHandler<JSONObject>() {

    override fun getName() = "appEnterBackground"


    override fun handle(source: BridgeSource, param: JSONObject): BridgeResponse {

        val home = Intent(Intent.ACTION_MAIN)
        home.addCategory(Intent.CATEGORY_HOME)
        // The flag is assigned rather than added, and NEW_TASK lets the home intent start in the
        // launcher's own task.
        home.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // 尝试打开首页
        var result = ActivityUtils.startActivity(home)

        // The boolean from startActivity alone decides between success and the failure reply.
        return if (result) {
            BridgeResponse.success()
        } else {
            BridgeResponse.fail(ResultCode.INNER_ERROR.errCode, "回到首页失败")
        }
    }
}

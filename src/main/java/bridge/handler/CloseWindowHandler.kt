/*
 * Finishes activities from the top of the caller's task stack, which is looked up in
 * FrameworkFacade.environment.taskStacks by task id. It works downward for up to level activities
 * and can keep the top one. The loop never finishes index 0, and a stack with a single target has
 * its own rule.
 */
package bridge.handler

import android.app.Activity
import com.blankj.utilcode.util.ActivityUtils
import app.api.BridgeResponse
import app.api.BridgeSource
import app.bridge2.ResultCode
import app.bridge.event.BaseBridgeHandler
import com.zendemex.library.base.FrameworkFacade
import com.zendemex.module.bridge.bean.BridgeNavigatorReq
import com.zendemex.module.bridge.view.BridgeHomePageActivity
import java.util.Stack
import kotlin.math.min

/**
 * 关闭Activity的移除层级
 */

class CloseWindowHandler : BaseBridgeHandler<BridgeNavigatorReq>() {
    override fun getName(): String = "closeWindow"

    override fun handle(
        source: BridgeSource,
        param: BridgeNavigatorReq
    ): BridgeResponse {
        // 查询关闭Activity
        val activity = ActivityUtils.getActivityByContext(source.context())
        val target = activity?.let {
            FrameworkFacade.environment.taskStacks[it.taskId] as Stack<Activity>
        } ?: Stack<Activity>()
        // Starting index: with four activities it is 3, or 2 when ignoreTop keeps the top one.
        var targetIndex = if (param.ignoreTop) target.size - 2 else target.size - 1
        if (targetIndex == 0) {
            val topActivity = target.peek()
            // A lone non-home activity may close itself only with level 1 and ignoreTop off;
            // otherwise the call errors.
            if (topActivity !is BridgeHomePageActivity && param.level == 1 && !param.ignoreTop) {
                topActivity?.finish()
                return BridgeResponse.success()
            }
            return BridgeResponse.error(
                ResultCode.PARAMETER_RANGE_ERROR.errCode,
                "顶层窗口不可移除"
            )
        }
        var remainingLevel = min(param.level, target.size)
        // Example: four activities, level 5, ignoreTop off: remainingLevel becomes 4, indices 3, 2
        // and 1 finish, and the loop stops at 0.
        while (remainingLevel > 0 && target.size > targetIndex && targetIndex > 0) {
            val act = target[targetIndex]
            act?.finish()
            targetIndex -= 1
            remainingLevel -= 1
        }
        return BridgeResponse.success()
    }
}

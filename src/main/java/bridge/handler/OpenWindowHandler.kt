/*
 * Opens the url from an openWindow call through DGRouter and reports the routing outcome to the
 * bridge callback. The request is rejected before routing when url is null or empty.
 * OpenWindowCallback reports both success and error through a task delayed by 200 on TaskExecutor,
 * never directly from the router callback.
 */
package bridge.handler

import app.api.BridgeCallback
import app.api.BridgeSource
import f.f.threadpool.TaskExecutor
import app.bridge2.ResultCode
import app.bridge.event.BaseBridgeHandler
import com.zendemex.library.router.impl.DGRouter
import com.zendemex.library.router.impl.RouterErrorResult
import com.zendemex.library.router.impl.RouterResult
import com.zendemex.library.router.support.CallbackAdapter
import com.zendemex.module.bridge.bean.BridgeNavigatorReq

class OpenWindowHandler : BaseBridgeHandler<BridgeNavigatorReq>() {
    override fun getName(): String {
        return "openWindow"
    }

    override fun handle(source: BridgeSource, param: BridgeNavigatorReq, callback: BridgeCallback) {
        val url = param.url
        if (url.isNullOrEmpty()) {
            callback.onFail(ResultCode.NON_EMPTY_PARAMETER.errCode,"url不可为空")
            return
        }
        // open_by_system is true only for type 1; with_home_page is always false for pages opened
        // here.
        val builder = DGRouter.with(source.context())
            .url(param.url)
            .putBoolean("with_home_page", false)
            .putBoolean("open_by_system", param.type == 1)
        val firstShowOrientation = param.firstShowOrientation
        // Orientation extras are added only when the request carries them, so unset fields add no
        // extra at all.
        if (firstShowOrientation != null) {
            builder.putString("page_orientation", firstShowOrientation)
        }
        val supportedScreenOrientation = param.supportedScreenOrientation
        if (supportedScreenOrientation != null) {
            builder.putInt("page_supported_orientation", supportedScreenOrientation.toInt())
        }
        builder.forward(OpenWindowCallback(callback))
    }

    class OpenWindowCallback(private val callback: BridgeCallback) : CallbackAdapter() {
        override fun onError(errorResult: RouterErrorResult) {
            // The adapter's own handling runs first, and then the failure is reported with the
            // error's message.
            super.onError(errorResult)
            TaskExecutor.executeDelayed(200) {
                callback.onFail(ResultCode.INNER_ERROR.errCode, errorResult.error.message)
            }
        }

        override fun onSuccess(result: RouterResult) {
            super.onSuccess(result)
            TaskExecutor.executeDelayed(200) {
                callback.onSuccess()
            }
        }
    }
}

/*
 * Sends requests to WeChat through its open SDK and routes the answer back to one PayCallback.
 * sendPayRequest stores the callback, clears resultReceived and registers the lifecycle callbacks
 * before sending. onResp marks the result received, collects type-specific fields into a map and
 * reports errCode and errStr. If a bridge activity resumes with no response yet, a one-second
 * delayed check reports a cancel instead. Both paths share resultReceived and clear callback, so a
 * late second answer finds no callback to call.
 */
package app.wxpay

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import com.zendemex.library.base.FrameworkFacade
import com.zendemex.module.bridge.view.BridgeContainerActivity
import com.zendemex.module.bridge.view.BridgeHomePageActivity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXNontaxPay
import com.tencent.mm.opensdk.modelbiz.WXPayInsurance
import com.tencent.mm.opensdk.modelbiz.WXQRCodePay
import com.tencent.mm.opensdk.modelpay.JumpToOfflinePay
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.blankj.utilcode.util.ThreadUtils
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

object WxPayManager : IWXAPIEventHandler {
        interface PayCallback {
            fun onResult(code: Int, msg: String?, data: MutableMap<String, Any?>)
            fun onCancel()
        }

        private val TAG = WxPayManager::class.java.simpleName
        /**
         * Holds only the latest caller; a new request replaces an earlier one that never got an
         * answer.
         */
        private var callback: PayCallback? = null

        /**
         * 已经获取到支付结果
         */
        private val resultReceived = AtomicBoolean(false)

        private var activityRef: WeakReference<Activity>? = null

        /**
         * Created from the application context on first use and reused afterwards.
         */
        val wxApi by lazy {
            WXAPIFactory.createWXAPI(
                FrameworkFacade.environment.app,
                "",
                false
            )
        }

        /**
         * One lazily created instance, so unregistering and re-registering it in sendPayRequest
         * never leaves a duplicate registered.
         */
        private val lifecycleCallbacks by lazy {
            object : Application.ActivityLifecycleCallbacks {
                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                }

                override fun onActivityStarted(activity: Activity) {
                }

                override fun onActivityResumed(activity: Activity) {
                    val className = activity.javaClass.name
                    // Matched by class name: this activity is finished at once unless a response
                    // has already come in.
                    if (className.contains("wxapi.WXEntryActivity")) {
                        if (!resultReceived.get()) {
                            //还没收到微信的回调，直接关闭该页面
                            activity.finish()
                        }
                    } else if (activity is BridgeHomePageActivity || activity is BridgeContainerActivity) {
                        // A bridge activity resuming means the user is back in the app; if no
                        // response has arrived yet, a cancel check is scheduled.
                        if (callback != null && !resultReceived.get()) {
                            //1000毫秒后仍未收到微信回调，则按取消支付处理
                            ThreadUtils.runOnUiThreadDelayed({
                                // If onResp set the flag within the 1000 ms, this does nothing; a
                                // response at 400 ms, for example, prevents the cancel.
                                if (!resultReceived.getAndSet(true)) {
                                    Log.d(TAG, "回调支付取消")
                                    callback?.onCancel()
                                    callback = null
                                    // Inside the lambda this is the lifecycle callback object, so
                                    // it stops listening until the next sendPayRequest.
                                    FrameworkFacade.environment.app
                                        .unregisterActivityLifecycleCallbacks(this)
                                }
                            }, 1000L)
                        }
                    }
                }

                override fun onActivityPaused(activity: Activity) {

                }

                override fun onActivityStopped(activity: Activity) {
                }

                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
                }

                override fun onActivityDestroyed(activity: Activity) {

                }
            }
        }

        fun sendPayRequest(req: BaseReq, payCallback: PayCallback?) {
            // Cleared first, so a flag left over from the previous payment does not suppress this
            // one's cancel check.
            resultReceived.set(false)
            if (callback != payCallback) {
                callback = payCallback
            }
            val application = FrameworkFacade.environment.app
            // Unregistering before registering keeps the single instance registered once, even
            // across repeated calls.
            application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
            wxApi.sendReq(req)
        }

        override fun onReq(req: BaseReq) {
            Log.d(TAG, "onReq 唤起")
            activityRef?.get()?.finish()
        }

        override fun onResp(resp: BaseResp) {
            Log.d(TAG, "onResp 回调")
            // Set before reporting, so a pending cancel timer sees it and skips the cancel.
            resultReceived.set(true)

            val data = mutableMapOf<String, Any?>()
            // Only PayResp, WXPayInsurance.Resp and WXNontaxPay.Resp add a field; every other type
            // reports an empty map.
            when (resp) {
                is PayResp -> {
                    data["returnKey"] = resp.returnKey
                }
                is WXPayInsurance.Resp -> {
                    data["wxOrderId"] = resp.wxOrderId
                }
                is WXNontaxPay.Resp -> {
                    data["wxOrderId"] = resp.wxOrderId
                }
                is JumpToOfflinePay.Resp -> {
                }
                is WXQRCodePay.Resp -> {

                }
                else -> {

                }
            }
            callback?.onResult(resp.errCode, resp.errStr, data)
            // Cleared after the call, so a repeated response or a later timer reports nothing.
            callback = null
            activityRef?.get()?.finish()
        }
    }

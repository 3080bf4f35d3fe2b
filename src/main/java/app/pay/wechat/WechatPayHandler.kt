/*
 * Handles the "wxpay" bridge call by turning the page's parameters into a WeChat payment request.
 * It reads a type and a data object, builds the matching SDK request for that type, and sends it
 * through WxPayManager. WxPayManager's callback then answers the bridge: a cancel is reported as a
 * failure, and any other result as a success that carries the code and message. The h5pay type is
 * handled differently: it loads a pay URL through PayWebHelper and answers the bridge once that
 * helper reports back.
 */
package app.pay.wechat

import app.api.BridgeCallback
import app.api.BridgeSource
import app.logging.Logger
import app.bridge2.ResultCode
import app.bridge2.WebPageView
import app.bridge.event.BaseBridgeHandler
import app.wxpay.PayWebHelper
import app.wxpay.WxPayManager.PayCallback
import app.wxpay.WxPayManager
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbiz.WXNontaxPay
import com.tencent.mm.opensdk.modelbiz.WXPayInsurance
import com.tencent.mm.opensdk.modelbiz.WXQRCodePay
import com.tencent.mm.opensdk.modelpay.JumpToOfflinePay
import com.tencent.mm.opensdk.modelpay.PayReq
import org.json.JSONObject

/**
 * 微信支付
 */
class WechatPayHandler : BaseBridgeHandler<JSONObject>() {
    override fun getName(): String = "wxpay"
    override fun handle(source: BridgeSource, param: JSONObject, callback: BridgeCallback) {
        // optString yields an empty string when "type" is absent, so the empty check below covers
        // both a missing and a blank type.
        var extType = param.optString("type")

        //未传 type 时按 h5pay 处理，参数取自 h5Data
        val dataObj: JSONObject =
            if (extType.isNullOrEmpty()) {
                extType = "h5pay"
                // When no type is given, the request data comes from "h5Data" and not from "data".
                // A missing object becomes an empty JSONObject, so every read below returns ""
                // instead of failing.
                param.optJSONObject("h5Data") ?: JSONObject()
            } else {
                param.optJSONObject("data") ?: JSONObject()
            }


        // An unknown type is answered as an invalid parameter.
        val baseReq: BaseReq = when (extType) {
            "apppay" -> {
                val payReq = PayReq()
                // None of these fields is checked here. A key that is missing from data becomes an
                // empty string in the PayReq.
                payReq.appId = dataObj.optString("appId", "")
                payReq.partnerId = dataObj.optString("partnerId")
                payReq.prepayId = dataObj.optString("prepayId")
                payReq.packageValue = dataObj.optString("package")
                payReq.nonceStr = dataObj.optString("nonceStr")
                payReq.timeStamp = dataObj.optString("timestamp")
                payReq.sign = dataObj.optString("sign")
                payReq.extData = dataObj.optString("extData")
                payReq.signType = dataObj.optString("signType")
                payReq
            }
            "h5pay" -> {
                val payUrl = dataObj.optString("payUrl")
                var referer = dataObj.optString("referer")
                // payUrl is the only required field. Without it the bridge fails with
                // NON_EMPTY_PARAMETER, and nothing is loaded.
                if (payUrl.isNullOrEmpty()) {
                    callback.onFail(
                        ResultCode.NON_EMPTY_PARAMETER.errCode, "payUrl不可为空"
                    )
                    return
                }
                if (referer.isNullOrEmpty()) {
                    // With no referer given, a WebPageView source supplies its page path. For
                    // example, a call from a page at path p with no referer sends the header
                    // referer=p. Any other source leaves referer empty.
                    referer = if (source is WebPageView) source.pagePath() ?: "" else ""
                }
                val headers: HashMap<String, String>? =
                    if (referer.isNotEmpty()) hashMapOf("referer" to referer) else null
                val payWebHelper = PayWebHelper()
                payWebHelper.loadPayUrl(
                    payUrl, headers,
                    object : PayWebHelper.PayUrlCallback {
                        override fun onResult(jumpWx: Boolean, url: String) {
                            Logger.info("wx h5pay result:$jumpWx, url:$url")
                            // If the helper did not jump to WeChat, the resulting url is loaded
                            // back into the calling page with the same headers. Success is
                            // reported in both cases, and then the helper's web view is resumed.
                            if (source is WebPageView && !jumpWx) {
                                source.urlLoader?.load(url, headers)
                            }
                            callback.onSuccess()
                            payWebHelper.resumeWebView()
                        }
                    }
                )
                // Returning here skips sendPayRequest, so for h5pay the bridge is answered only
                // from the helper callback above.
                return
            }
            "insurancepay" -> {
                val req = WXPayInsurance.Req()
                req.url = dataObj.optString("url")
                req
            }
            "qrcodepay" -> {
                val req = WXQRCodePay.Req()
                req.codeContent = dataObj.optString("codeContent")
                req.extraMsg = dataObj.optString("extraMsg")
                req
            }
            "nontaxpay" -> {
                val req = WXNontaxPay.Req()
                req.url = dataObj.optString("url")
                req
            }
            "offlinepay" -> {
                // Offline pay takes nothing from data.
                JumpToOfflinePay.Req()
            }
            else -> {
                callback.onFail(ResultCode.INVALID_PARAMETER_TYPE.errCode, "不支持:$extType")
                return
            }
        }
        // Every type that is not h5pay and not rejected reaches this point. The bridge stays
        // unanswered until WxPayManager calls back.
        WxPayManager.sendPayRequest(baseReq, object : PayCallback {
            override fun onCancel() {
                callback.onFail(ResultCode.USER_CANCEL.errCode, ResultCode.USER_CANCEL.errMsg)
            }

            override fun onResult(code: Int, msg: String?, extras: MutableMap<String, Any?>) {
                // code and msg are written into extras and replace any keys with the same names.
                // The whole map goes back as success, so the page must read errCode to tell
                // whether the payment went through.
                extras["errCode"] = code
                extras["errMsg"] = msg
                callback.onSuccess(JSONObject(extras))
            }
        })
    }

}

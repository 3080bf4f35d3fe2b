/*
 * Registers the wxpay handler as this provider's single bridge function.
 */
package app.pay.wechat

import app.api.JsFunction
import app.bridge.event.JsApiProvider

class WechatPayModule :JsApiProvider(){
    override fun getFunctions(): List<JsFunction<*>> = listOf(WechatPayHandler())
}

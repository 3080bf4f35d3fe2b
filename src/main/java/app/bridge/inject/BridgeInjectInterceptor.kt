/*
 * Filter that, for a web page whose path matches configured inject rules, sends script snippets to
 * the chain's sink and then passes the chain on. For each non-null rule that has an inject url and
 * whose pattern matches the page path, an asset template is filled with the MD5 hex of the script
 * url and the url itself. The only return is proceed, so a missing service, inject list, page path
 * or template just skips injection.
 */
package app.bridge.inject

import app.bridge2.WebHelper
import app.bridge2.WebPageView
import app.logging.Logger
import com.blankj.utilcode.util.EncryptUtils
import bridge.Filter
import com.zendemex.library.router.impl.service.DGServiceManager
import com.zendemex.module.base.service.IDGConfigService

/**
 * 处理bridge注入
 */
class BridgeInjectInterceptor: Filter {
    companion object {
        private const val ASSET_INJECT_SCRIPT = "fwz/bridge/dg_inject_script.js"
    }

    override fun accept(chain: Filter.Subscription): Boolean {
        val sink = chain.getSink()
        val service = DGServiceManager.get<IDGConfigService>(IDGConfigService::class.java)
        val injectList = service?.getInjectList()
        if (injectList != null) {
            // 获取页面url
            var pageUrl = ""
            val callback = chain.getSource()
            // Only WebPageView sources supply a page path; any other source leaves it empty and
            // nothing is injected.
            if (callback is WebPageView) {
                pageUrl = callback.pagePath() ?: ""
            }
            if (!pageUrl.isNullOrEmpty()) {
                val context = chain.getSource().context()
                val scriptTemplate = WebHelper.readAssetText(context, ASSET_INJECT_SCRIPT)
                if (scriptTemplate != null) {
                    for (item in injectList.filterNotNull()) {
                        val injectUrl = item.getInjectUrl()
                        if (!injectUrl.isNullOrEmpty() && WebHelper.matchesRule(item.getPattern(), pageUrl)) {
                            // 找到匹配的url 注入该url的js
                            var tmpInjectUrl = injectUrl
                            if (!pageUrl.startsWith("http", true) && injectUrl.startsWith("//")) {
                                tmpInjectUrl = "https:$injectUrl"
                            }
                            val encodeUrl = EncryptUtils.encryptMD5ToString(tmpInjectUrl)
                            val js = String.format(scriptTemplate, encodeUrl, tmpInjectUrl)
                            sink.send(js)
                            Logger.info("---->匹配注入url:%s, injectUrl:%s, js:%s", pageUrl, tmpInjectUrl, js)
                        }
                    }
                }
            }
        }
        return chain.proceed(sink)
    }
}

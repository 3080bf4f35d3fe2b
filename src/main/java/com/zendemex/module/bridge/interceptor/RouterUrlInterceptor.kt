/*
 * Rewrites each route by its URI scheme. Web addresses either leave the app through an ACTION_VIEW
 * intent, which ends the chain with success, or become a route to the bridge module's web fragment
 * carrying the address as open_url. Any other URI goes to AppViewModel.applyUriToRequest, and the
 * request passes on unchanged when that returns null.
 */
package com.zendemex.module.bridge.interceptor

import android.app.Activity
import android.content.Intent
import app.device.AppViewModel
import com.zendemex.library.router.annotation.GlobalInterceptorAnno
import com.zendemex.library.router.impl.RouterInterceptor
import com.zendemex.library.router.impl.RouterResult
import com.zendemex.library.router.support.ParameterSupport
import com.zendemex.module.base.constant.PageKey

/**
 * Turns URLs into pages, before the home page check: http(s) opens in a web container page (or in
 * the system browser with open_by_system); the app scheme's switchTab/open/native follow
 * AppViewModel.applyUriToRequest.
 */
@GlobalInterceptorAnno(priority = 999)
class RouterUrlInterceptor : RouterInterceptor {

    override fun intercept(chain: RouterInterceptor.Chain) {
        val request = chain.request()
        val uri = request.uri
        // Lower-casing makes HTTPS and http match alike; a URI with no scheme goes to the last
        // branch.
        val scheme = uri.scheme?.lowercase()
        if (scheme == "http" || scheme == "https") {
            if (ParameterSupport.getBoolean(request.bundle, "open_by_system", false)) {
                val intent = Intent(Intent.ACTION_VIEW, uri)
                // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
                if (request.rawContext !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                request.rawContext.startActivity(intent)
                chain.callback().onSuccess(RouterResult(request, request))
                return
            }
            chain.proceed(
                request.toBuilder().host(PageKey.Bridge.module).path("fragment_web_view")
                    .putString("open_url", uri.toString()).build()
            )
            return
        }
        val rewritten = AppViewModel.applyUriToRequest(uri, request.toBuilder())
        chain.proceed(rewritten?.build() ?: request)
    }
}

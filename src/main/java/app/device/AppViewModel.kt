/*
 * Maps URIs that use the app's configured scheme onto router requests and handles navigation
 * driven by the clipboard. scheme is read lazily once from meta-data, and the derived URIs and all
 * matching methods compare against it ignoring case, while hosts are compared exactly.
 * handleClipboardJump parses the same prefixed Base64 JSON clipboard format that ChannelManager
 * reads, and forwards its openUrl through DGRouter. It remembers each payload in lastClipboardData
 * so the same text is not routed twice, and NavigationCallback clears both the clipboard and that
 * memory once routing succeeds. applyUriToRequest rewrites a RouterRequest.Builder for the
 * switchTab, open and native hosts only.
 */
package app.device

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import com.zendemex.library.router.impl.Callback
import com.zendemex.library.router.impl.DGRouter
import com.zendemex.library.router.impl.RouterErrorResult
import com.zendemex.library.router.impl.RouterRequest
import com.zendemex.library.router.impl.RouterResult
import com.zendemex.module.base.constant.PageKey
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.MetaDataUtils
import org.json.JSONObject

object AppViewModel {
    val scheme by lazy {
        (MetaDataUtils.getMetaDataInApp("FWZ_APP_SCHEME") ?: "" )
    }

    val scanUri by lazy {
        Uri.parse("$scheme://scan")
    }

    val cookieKitUri by lazy {
        Uri.parse("$scheme://${PageKey.Dokit.module}/fragment_cookie_kit")
    }

    val functionKitUri by lazy {
        Uri.parse("$scheme://${PageKey.Dokit.module}/fragment_function_kit")
    }

    /**
     * Holds the Base64 part of the last clipboard text that was handled;
     * NavigationCallback.onSuccess resets it to null.
     */
    private var lastClipboardData: String? = null

    fun isNativeUrl (url: String?): Boolean = matchesSchemeAndHost(url, "native")

    fun matchesSchemeAndHost (url: String?,host: String): Boolean {
        if (url.isNullOrEmpty()) return false
        return try {
            val parsed = Uri.parse(url)
            parsed != null && scheme.equals(parsed.scheme, ignoreCase = true) && host == parsed.host
        } catch (_: Exception) {
            false
        }
    }

    fun handleClipboardJump() {
        val clipboard = ClipboardUtils.getText()
        if (clipboard.isNullOrEmpty()) return

        val customSchemeString = "88"
        val customScheme = "yytxdata"
        if (clipboard.startsWith(customSchemeString) && clipboard.contains("$customScheme://")) {
            try {
                // 从字符串中提取后面一串的Base64数据
                val base64Data = clipboard.substring(customSchemeString.length).trim {it <= ' '}.substring("$customScheme://".length)
                // A repeated payload returns before decoding. Because the field is set before
                // decoding, a payload that fails to decode is also skipped on later calls.
                if (TextUtils.equals(lastClipboardData, base64Data)) return
                lastClipboardData = base64Data
                Log.d("parseClipboardData", "剪切版Base64Data:" + base64Data)

                val decodedBytes = Base64.decode(base64Data, Base64.NO_WRAP)
                val decodedString = String(decodedBytes, Charsets.UTF_8)
                val params = JSONObject(decodedString)
                Log.d("DGAppViewModel", "剪切版跳转" + params.toString())
                val openUrl = params.optString("openUrl")
                if (!TextUtils.isEmpty(openUrl)) {
                    DGRouter.with().url(openUrl).putBoolean("with_home_page", false).forward(NavigationCallback())
                }
            } catch (e: Exception) {
                Log.d("DGAppViewModel", "处理剪切板跳转失败:" + e.message)
            }
        }
    }

    fun getLandingUrl(uri: Uri?): String? {
        // Only URIs with the configured scheme yield a landing_url; null or foreign-scheme URIs
        // give null.
        if (scheme.equals(uri?.scheme, ignoreCase = true) && uri != null) {
            return uri.getQueryParameter("landing_url")
        }
        return null
    }

    fun parseLandingUrl(url: String?): String? {
        // Parse failures become null, which getLandingUrl turns into a null result.
        val uri = try {
            url?.let { Uri.parse(it) }
        } catch (_: Exception) {
            null
        }
        return getLandingUrl(uri)
    }

    /**
     * 将 scheme://host/path?... 映射到 RouterRequest。
     * 如果传入 builder 非空，则在该 builder 上改写并返回；否则生成新的 builder。
     * 不识别的 host 保持原样。
     */
    fun applyUriToRequest(
        uri: Uri?,
        builder: RouterRequest.Builder?
    ): RouterRequest.Builder? {
        if (uri == null) return builder
        if (!scheme.equals(uri.scheme, ignoreCase = true)) return builder

        // A newly made builder gets every query parameter copied in as a string extra; a builder
        // passed in gets none of them, only the host-specific changes below.
        val target = builder ?: RouterRequest.Builder().run {
            val extras = Bundle()
            for (name in uri.queryParameterNames) {
                val value = uri.getQueryParameter(name)
                extras.putString(name, value)
            }
            putAll(extras)
        }
        var newBuilder: RouterRequest.Builder? = null

        // switchTab targets the bridge main activity with an optional tab_tag. open and native
        // both need landing_url and target the web view, but only open adds the single-top and
        // clear-top flags.
        when (uri.host) {
            "switchTab"-> {
                newBuilder = target.host(PageKey.Bridge.module).path("activity_bridge_main")
                val tag = uri.getQueryParameter("tag")
                if (tag != null) {
                    target.putString("tab_tag", tag)
                }
            }

            "open" -> {
                val landingUrl = uri.getQueryParameter("landing_url")
                if (landingUrl != null) {
                    newBuilder =
                        target.host(PageKey.Bridge.module)
                            .addIntentFlags(
                                Intent.FLAG_ACTIVITY_SINGLE_TOP,
                                Intent.FLAG_ACTIVITY_CLEAR_TOP
                            )
                            .path("fragment_web_view").putString("open_url", landingUrl)
                }
            }

            "native" -> {
                val landingUrl = uri.getQueryParameter("landing_url")
                if (landingUrl != null) {
                    newBuilder = target.host(PageKey.Bridge.module).path("fragment_web_view")
                        .putString("open_url", landingUrl)
                }
            }
        }
        // With an unknown host or a missing landing_url, this returns the caller's builder, which
        // is null when none was passed, so the builder created above is dropped.
        return newBuilder ?: builder
    }

    fun applyUriStringToRequest(
        uriString: String?,
        builder: RouterRequest.Builder?
    ): RouterRequest.Builder? {
        // A null string gives a null URI, so the builder comes back unchanged.
        return applyUriToRequest(uriString?.let { Uri.parse(it) }, builder)
    }

    /**
     * Only success clears the clipboard and lastClipboardData; after a cancel or an error the
     * remembered payload stays, so the same clipboard text is not routed again.
     */
    class NavigationCallback : Callback {
        override fun onSuccess(result: RouterResult) {
            ClipboardUtils.clear()
            lastClipboardData = null
        }

        override fun onCancel(request: RouterRequest?) {

        }

        override fun onError(errorResult: RouterErrorResult) = Unit

        override fun onEvent(result: RouterResult?, errorResult: RouterErrorResult?) = Unit
    }
}

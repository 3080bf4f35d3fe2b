/*
 * Loads a payment page in a WebView and watches its navigations for a URL starting with weixin,
 * which it hands to the system as a VIEW intent so WeChat can take over. loadPayUrl resets
 * resultFlag, installs a new WebViewClient that closes over the caller's callback and payUrl, and
 * loads the page. The client reports through PayUrlCallback whether WeChat was opened and with
 * which URL. The WebView is created once and shared, so each call replaces the previous client.
 * resumeWebView restarts its timers.
 */
package app.wxpay

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import app.util.WebViewUtil
import com.zendemex.library.base.FrameworkFacade
import com.blankj.utilcode.util.ActivityUtils
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 微信支付用的WebView
 */
@SuppressLint("SetJavaScriptEnabled")
class PayWebHelper {
        /**
         * success is true only after a weixin link was started; url is that link, a finished page,
         * or the original pay URL.
         */
        interface PayUrlCallback {
            fun onResult(success: Boolean, url: String)
        }

        companion object

        /**
         * Set by tryOpenWeixin and read in onPageFinished, so a page that finishes after WeChat
         * was opened still reports true; it is reset at the start of every loadPayUrl.
         */
        val resultFlag = AtomicBoolean(false)

        /**
         * Created with the application context on first access and reused by every later call.
         */
        internal val webView by lazy {
            WebView(FrameworkFacade.environment.app).apply {
                val settings = this.settings
                //支持js
                settings.javaScriptEnabled = true
                //将图片调整到适合webview的大小
                settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
                settings.useWideViewPort = true
                //允许访问文件
                settings.allowFileAccess = true
                //支持缩放
                settings.setSupportZoom(true)
                //缩放至屏幕的大小
                settings.loadWithOverviewMode = true
                // 设置内置的缩放控件。 若为false 则该WebView不可缩放
                settings.builtInZoomControls = true
                //不显示原生的缩放控件
                settings.displayZoomControls = false
                // 获取初始焦点
                settings.setNeedInitialFocus(true)
                // 允许js自动打开窗口
                settings.javaScriptCanOpenWindowsAutomatically = true
                // 允许file协议的页面访问任意来源
                settings.setAllowUniversalAccessFromFileURLs(true)
                // 不阻塞加载网络图片
                settings.blockNetworkImage = false
                // 开启DOM storage API功能
                settings.domStorageEnabled = true
                // 关闭内置的缩放控件
                settings.builtInZoomControls = false
            }
        }

        /**
         * 支付入口
         * @param payUrl 支付地址
         * @param headers 请求头
         * @param callback 支付回调，一般只要知道是否获取到支付页
         */
        fun loadPayUrl(
            payUrl: String,
            headers: MutableMap<String, String>?,
            callback: PayUrlCallback?
        ) {
            // With no callback there is nowhere to report, so nothing is loaded.
            if (callback == null) {
                return
            }
            // A URL that already starts with weixin is not loaded; it goes back with success false
            // so the caller can open it itself.
            if (payUrl.startsWith("weixin")) {
                callback.onResult(false, payUrl)
                return
            }

            resultFlag.set(false)
            // A new client per call binds this payment's callback and payUrl.
            webView.webViewClient = object : WebViewClient() {
                /**
                 * @return 是否跳转到了微信支付
                 */
                private fun tryOpenWeixin(url: String): Boolean {
                    if (url.startsWith("weixin")) {
                        val opened = ActivityUtils.startActivity(
                            Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        )
                        // The flag records whatever startActivity reports, so a failed start
                        // leaves it false.
                        resultFlag.set(opened)
                        return opened
                    }
                    return false
                }

                /**
                 * 加载页面结束时回调
                 */
                override fun onPageFinished(view: WebView, url: String) {
                    // Fires for each finished page, so one payment can call back several times,
                    // besides the calls from shouldOverrideUrlLoading.
                    callback.onResult(resultFlag.get(), url)
                }

                override fun shouldOverrideUrlLoading(
                    view: WebView,
                    request: WebResourceRequest
                ): Boolean {
                    val url = request.url.toString()
                    // Returning true keeps the WebView from loading the weixin URL itself.
                    if (tryOpenWeixin(url)) {
                        callback.onResult(true, request.url.toString())
                        return true
                    }
                    //直接返回支付地址，由外部浏览器唤醒微信的H5支付
                    callback.onResult(false, payUrl)
                    // For any other URL the caller still gets payUrl with false, and super lets
                    // the WebView follow the navigation.
                    return super.shouldOverrideUrlLoading(view, request)
                }

                // Older Android versions call this string overload instead; it mirrors the
                // request-based one above.
                @Deprecated("Deprecated in Java")
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    if (tryOpenWeixin(url)) {
                        callback.onResult(true, url)
                        return true
                    }
                    //直接返回支付地址，由外部浏览器唤醒微信的H5支付
                    callback.onResult(false, payUrl)
                    return super.shouldOverrideUrlLoading(view, url)
                }
            }
            // A null header map becomes an empty one.
            webView.loadUrl(payUrl, headers ?: mutableMapOf())
        }

        /**
         * 手动恢复webview
         */
        fun resumeWebView() {
            // resumeTimers acts on every WebView in the process, not only this one.
            webView.resumeTimers()
            WebViewUtil.resume(webView)
        }
    }

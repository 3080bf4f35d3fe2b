/*
 * Hosts a web page inside the bridge framework. onCreate fills in the source host and page config
 * from the arguments. onCreateView builds the nav bar layout, the WebView, a loading indicator and
 * the bridge plugin. loadPage loads the page url once, until updateArguments changes it. The page
 * reaches native code through the plugin's JavascriptInterface and through prompt dialogs, and
 * native code answers through the sink. The page config drives the nav bar through refresh and the
 * window's status bar while the fragment is resumed.
 */
package com.zendemex.module.bridge.view

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.JsPromptResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import app.api.EventMessage
import app.bridge.Bridge
import app.bridge.BridgeFragment
import app.bridge.page.PageConfig
import app.bridge.page.PageConfigHolder
import app.bridge2.BridgeConfig
import app.bridge2.WebHelper
import app.bridge2.WebPageView
import app.loader.UrlLoader
import bridge.MessageSink
import bridge.Plugin
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ColorUtils
import com.zendemex.bridge.basic.BridgeLoadingView
import com.zendemex.bridge.web.NestedScrollWebView
import com.zendemex.library.uikit.DGNavigationBar
import com.zendemex.module.model.bridge.BridgePageInfoBean
import com.zendemex.module.network.DGOkHttpManager
import executor.MainThreadExecutor
import f.f.resources.binding.NavBarLayoutBinding
import org.json.JSONObject
import java.net.HttpCookie
import java.net.URI

/**
 * The web page of the bridge: a WebView under the page's nav bar, joined to native code through the
 * `android` JavascriptInterface. Arguments: `bridge_page_info` (BridgePageInfoBean) or `open_url`,
 * and `bridge_page_lazy_load` to load on first resume.
 */
class BridgeWebViewFragment : BridgeFragment<WebView>(), WebPageView, PageConfigHolder, UrlLoader {

    private var binding: NavBarLayoutBinding? = null
    private var loadingView: BridgeLoadingView? = null
    private var plugin: Plugin? = null
    private var pageConfig = PageConfig()
    /**
     * Whether the current url has been loaded. updateArguments clears it when the url changes, so
     * loadPage runs once per url.
     */
    private var loaded = false

    /** Sends scripts to the page, always on the main thread. */
    private val sink = MessageSink { script ->
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mSourceView?.evaluateJavascript(script, null)
        } else {
            MainThreadExecutor.getInstance().execute { mSourceView?.evaluateJavascript(script, null) }
        }
    }

    override fun getBridgeJSExecutor(): MessageSink = sink

    override fun onCreate(savedInstanceState: Bundle?) {
        // Arguments are created when absent so the source host default can be stored. This and the
        // page config are set before super.onCreate runs.
        val args = arguments ?: Bundle()
        if (args.getString(BUNDLE_KEY_SOURCE_HOST).isNullOrEmpty()) {
            args.putString(BUNDLE_KEY_SOURCE_HOST, BridgeConfig.host)
        }
        if (arguments == null) {
            arguments = args
        }
        pageConfig = PageConfig(args.getParcelable<BridgePageInfoBean>("bridge_page_info"))
        // A page opened by its address (open_url) is known by that address, as a tab page by its url.
        if (pageConfig.pageInfoBean.pageUrl.isNullOrEmpty()) {
            pageConfig.pageInfoBean.pageUrl = args.getString("open_url")
        }
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = NavBarLayoutBinding.inflate(inflater, container, false)
        this.binding = binding
        // The WebView is added first and the loading view after it, so the centred indicator draws
        // on top of the page.
        val webView = NestedScrollWebView(requireContext())
        binding.webViewContainer.addView(webView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        val loadingView = BridgeLoadingView(requireContext())
        loadingView.visibility = View.GONE
        binding.webViewContainer.addView(
            loadingView,
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        )
        this.loadingView = loadingView
        mSourceView = webView
        webView.appendUserAgent(Bridge.getConfig(this).userAgent)
        // The plugin is exposed under its own name as the JavascriptInterface, and the same
        // plugin's bridge answers prompt calls in onJsPrompt.
        val plugin = Bridge.createBridge(this, sink)
        this.plugin = plugin
        webView.addJavascriptInterface(plugin, plugin.name)
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                this@BridgeWebViewFragment.loadingView?.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                this@BridgeWebViewFragment.loadingView?.visibility = View.GONE
                // Runs the bridge config's interceptor chain with the sink after every finished
                // page load, including navigations inside the WebView.
                Bridge.getConfig(this@BridgeWebViewFragment)
                    .newInterceptorChain(this@BridgeWebViewFragment).proceed(sink)
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onJsPrompt(view: WebView, url: String?, message: String?, defaultValue: String?, result: JsPromptResult): Boolean {
                // A prompt message that the bridge answers with a non-null value is confirmed with
                // that answer and consumed; a null message or null answer falls back to the
                // default prompt handling.
                val answer = message?.let { plugin.bridge.invoke(it, defaultValue) }
                    ?: return super.onJsPrompt(view, url, message, defaultValue, result)
                result.confirm(answer)
                return true
            }

            override fun onReceivedTitle(view: WebView, title: String?) {
                super.onReceivedTitle(view, title)
                // The document title fills the nav bar only when the page config set no title
                // text; the shown text comes from WebHelper.getTitleIfDifferent, given the title
                // and current url.
                if (pageConfig.pageInfoBean.titleText.isNullOrEmpty()) {
                    binding.navBar.setTitleText(WebHelper.getTitleIfDifferent(title, view.url ?: ""))
                }
            }
        }
        // Back first steps back through the WebView history and leaves the page only when there is
        // none; close finishes the whole activity.
        binding.navBar.setOnBackClickListener { if (!goBack()) activity?.onBackPressed() }
        binding.navBar.setOnCloseClickListener { activity?.finish() }
        binding.navBar.setLeftMenuClickListener { _, item -> fireMenuClick("onNavBarLeftItemClick", item) }
        binding.navBar.setRightMenuClickListener { _, item -> fireMenuClick("onNavBarRightItemClick", item) }
        // refresh returns early while binding is null, so it runs here once binding is set, to
        // show the config read in onCreate.
        refresh(pageConfig)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without the lazy flag the page loads as soon as the view exists; with it, the first
        // onResume loads it instead.
        if (arguments?.getBoolean("bridge_page_lazy_load") != true) {
            loadPage()
        }
    }

    override fun onResume() {
        super.onResume()
        // Each resume reapplies this page's window settings, which the shown page owns, then loads
        // the page if it has not loaded yet.
        applyToWindow(pageConfig.pageInfoBean)
        loadPage()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The plugin is released and the WebView destroyed along with the view. Clearing
        // mSourceView and binding turns later null-safe calls through them into no-ops.
        plugin?.release()
        mSourceView?.destroy()
        mSourceView = null
        binding = null
    }

    private fun fireMenuClick(eventName: String, item: DGNavigationBar.MenuItem) {
        // Menu clicks reach the page as an event named for the side, carrying the item's tag and
        // title.
        eventController().dispatch(this, eventName, EventMessage.of(JSONObject().put("tag", item.tag).put("title", item.title)), true)
    }

    /** Loads the page's url once. */
    private fun loadPage() {
        if (loaded) return
        // With no url, neither a page url nor open_url, loaded stays false, so a later call can
        // still load. It is set before loadUrl.
        val url = pageUrl() ?: return
        loaded = true
        mSourceView?.loadUrl(url)
    }

    /**
     * The page config's url wins; open_url from the arguments is used when that url is null or
     * empty.
     */
    private fun pageUrl(): String? =
        pageConfig.pageInfoBean.pageUrl.takeUnless { it.isNullOrEmpty() } ?: arguments?.getString("open_url")

    /**
     * The WebView's current url reflects navigation inside the page; before it has one, the
     * configured url is returned.
     */
    override fun pagePath(): String? = mSourceView?.url ?: pageUrl()

    override fun goBack(): Boolean {
        val webView = mSourceView ?: return false
        if (webView.canGoBack()) {
            webView.goBack()
            return true
        }
        return false
    }

    override val isAllowBackPressed: Boolean
        get() = pageConfig.pageInfoBean.isAllowBackPressed

    override val isScreenOrientationState: Boolean
        get() = true

    /**
     * binding is null outside the view's lifetime, so reading this before onCreateView or after
     * onDestroyView throws.
     */
    override val navigationBar: DGNavigationBar
        get() = binding!!.navBar

    override val urlLoader: UrlLoader
        get() = this

    override fun load(url: String, headers: Map<String, String>?) {
        mSourceView?.loadUrl(url, headers ?: emptyMap())
    }

    override fun clearCache(includeDiskFiles: Boolean) {
        mSourceView?.clearCache(includeDiskFiles)
    }

    /** Takes the new arguments; a new page url is loaded, and the arguments reach the page's next resume. */
    override fun updateArguments(args: Bundle) {
        val oldUrl = pageUrl()
        // The update merges over the old arguments, keeping any keys it does not carry.
        arguments?.putAll(args)
        // A page opened by its address (open_url) is known by the new address.
        args.getString("open_url")?.let { pageConfig.pageInfoBean.pageUrl = it }
        // Runs after open_url is applied, so a new page info bean replaces that config with its
        // own pageUrl. If that pageUrl is empty, pageUrl() falls back to the merged open_url.
        args.getParcelable<BridgePageInfoBean>("bridge_page_info")?.let { refresh(PageConfig(it)) }
        // Every key of the update, with its value, replaces the earlier resume parameters.
        mResumeParam = args.keySet().associateWith { args.get(it) }
        // A changed url clears loaded and loads at once when resumed; otherwise the next onResume
        // loads it. For example, an update with only a new open_url and no page info reloads.
        if (pageUrl() != oldUrl) {
            loaded = false
            if (isResumed) loadPage()
        }
    }

    /** The page as shown: the web content alone, or with the nav bar for a screenshot. */
    override fun captureView(isScreenshot: Boolean): Bitmap? {
        // A screenshot draws the root including the nav bar, and otherwise only the WebView is
        // drawn. A view not yet laid out returns null, because createBitmap rejects a zero width
        // or height.
        val view: View = (if (isScreenshot) binding?.root else mSourceView) ?: return null
        if (view.width <= 0 || view.height <= 0) return null
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    /** Copies the page's cookies of each domain into the app's cookie store, which native requests send. */
    override fun syncCookieToNative(urls: List<String?>?) {
        val cookieManager = CookieManager.getInstance()
        urls?.filterNot { it.isNullOrEmpty() }?.forEach { domain ->
            val url = if (domain!!.contains("://")) domain else "https://$domain"
            // getCookie returns name=value pairs joined by semicolons. Each pair is parsed alone
            // and stored under that url, and a pair HttpCookie cannot parse is skipped instead of
            // failing the whole sync.
            cookieManager.getCookie(url)?.split(";")?.forEach { pair ->
                runCatching { HttpCookie.parse(pair.trim()) }.getOrNull()
                    ?.forEach { DGOkHttpManager.javaNetCookieStore.add(URI.create(url), it) }
            }
        }
        // flush writes the WebView's cookies to persistent storage.
        cookieManager.flush()
    }

    override fun pageConfig(): PageConfig = pageConfig

    /** Shows the page config on the nav bar. */
    override fun refresh(config: PageConfig?) {
        // A null config is ignored. The config is stored even with no view, so the next
        // onCreateView shows it; only the nav bar updates need the binding.
        if (config == null) return
        pageConfig = config
        val navBar = binding?.navBar ?: return
        val info = config.pageInfoBean
        navBar.visibility = if (info.isNavBarHidden) View.GONE else View.VISIBLE
        navBar.setBarBackgroundColor(info.navBarBgColor)
        navBar.setTintColor(info.navBarTintColor)
        // Title and back text change only when given, so a config without them keeps the texts
        // already shown.
        info.titleText?.let { navBar.setTitleText(it) }
        navBar.setTitleTextColor(info.titleTextColor)
        // A size of zero or less keeps the current title size.
        if (info.titleTextSize > 0) navBar.setTitleTextSize(info.titleTextSize)
        navBar.setShowStatusBar(info.isShowStatusBar)
        navBar.setStatusBarColor(info.statusBarBgColor)
        navBar.setBackIconVisibility(info.isShowBack)
        info.backBtnTitle?.let { navBar.setBackText(it) }
        navBar.setCloseIconVisibility(info.isShowClose)
        navBar.setMoreIconVisibility(info.isShowMore)
        navBar.setBackCloseSpacing(info.closeItemSpacing)
        navBar.setCustomItemSpacing(info.customItemSpacing)
        navBar.setCustomItemTextSize(info.navBarBtnTextSize)
        // Missing menu lists clear the menus instead of keeping the old items.
        navBar.setLeftControl(config.leftMenuItems ?: emptyList())
        navBar.setLeftControlVisibility(info.isShowLeftMenu)
        navBar.setRightControl(config.rightMenuItems ?: emptyList())
        navBar.setRightControlVisibility(info.isShowRightMenu)
        // Only a resumed page changes the window, so a page in the background leaves the shown
        // page's status bar alone.
        if (isResumed) applyToWindow(info)
    }

    /** The status bar icons (dark when the page's status bar tint is dark) and full screen belong to the window: the shown page sets them. */
    private fun applyToWindow(info: BridgePageInfoBean) {
        val activity = activity ?: return
        // Light mode gives dark icons; it is passed true when the tint colour is not a light
        // colour.
        BarUtils.setStatusBarLightMode(activity, !ColorUtils.isLightColor(info.statusBarTintColor))
        BarUtils.setStatusBarVisibility(activity, !info.isFullScreen)
    }
}

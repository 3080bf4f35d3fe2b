/*
 * Declares what a web page host provides to bridge code: its page path, navigation bar and URL
 * loader, back navigation and whether back is allowed, screen orientation state, cache clearing,
 * argument updates, a captured bitmap of the view and cookie syncing for a list of URLs.
 */
package app.bridge2

import android.graphics.Bitmap
import android.os.Bundle
import app.loader.UrlLoader
import com.zendemex.library.uikit.DGNavigationBar

interface WebPageView {

    /**
     * 获取当前页面地址
     */
    fun pagePath(): String?

    /**
     * Fragment/Activity 返回上一个页面时调用
     */
    fun goBack(): Boolean

    /**
     * Fragment/Activity 是否允许返回
     */
    val isAllowBackPressed: Boolean

    /**
     * 当前页面的屏幕方向状态
     */
    val isScreenOrientationState: Boolean

    /**
     * Fragment/Activity navigationBar
     */
    val navigationBar: DGNavigationBar

    /**
     * Fragment/Activity urlLoader
     */
    val urlLoader: UrlLoader?

    /**
     * 清除缓存
     */
    fun clearCache(includeDiskFiles: Boolean)

    /**
     * 更新参数
     */
    fun updateArguments(args: Bundle)

    /**
     * webview截图
     */
    fun captureView(isScreenshot: Boolean): Bitmap?

    /**
     * 原生同步webview的Cookie
     */
    fun syncCookieToNative(urls: List<String?>?)

    companion object
}

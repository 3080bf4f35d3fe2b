package app.util

import android.webkit.WebView

/**
 * WebView lifecycle helpers.
 */
object WebViewUtil {

    /** Lets a paused WebView run again. */
    @JvmStatic
    fun resume(webView: WebView) {
        // Resumes this view only; JavaScript timers paused globally need resumeTimers.
        webView.onResume()
    }
}

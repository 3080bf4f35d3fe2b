/*
 * Shows a URL, passed as the "open_url" intent extra, in a WebView under a navigation bar and a
 * progress bar. The companion start method packs the extra, and initView sets up the WebView,
 * wires page progress and titles to the bars, and loads the URL. Links with tel:, mailto: and
 * geo:0,0?q= schemes go to other apps through dispatchExternalUrl, and downloads go to a download
 * dialog. Back presses step through the WebView history before the activity closes, and the
 * WebView is paused, resumed and destroyed along with the activity.
 */
package com.zendemex.module.launcher.view

import android.annotation.SuppressLint
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.zendemex.library.uikit.utils.DGResource
import com.zendemex.module.base.viewbinding.BaseBindingActivity

import app.util.AppInfo
import lib.util.LocaleUtils
import app.bridge2.AttrRes
import app.bridge2.BridgeConfig
import app.shake.DownloadDialogs
import app.view.binding.WebBinding

class PrivacyActivity : BaseBindingActivity<WebBinding>() {

    companion object {
        @JvmStatic
        fun start(context: Context, url: String) {
            // An Application context has no activity task to join, so FLAG_ACTIVITY_NEW_TASK is
            // added only in that case; an activity context starts this screen in its own task.
            val intent = Intent(context, PrivacyActivity::class.java).apply {
                putExtra("open_url", url)
                if (context is Application) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
            context.startActivity(intent)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        super.initView()
        mBinding.navigationBar.setBackIconVisibility(true)
            .setOnBackClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Goes through onBackPressed, so the back arrow also steps back through the
                    // page history before the screen closes.
                    this@PrivacyActivity.onBackPressed()
                }
            })
        mBinding.webView.run {
            with(settings) {
                javaScriptEnabled = true
                builtInZoomControls = false
                cacheMode = WebSettings.LOAD_DEFAULT
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                textZoom = 100
                databaseEnabled = true
                loadsImagesAutomatically = true

                blockNetworkImage = false//是否显示网络图像

                allowFileAccess = true
                allowFileAccessFromFileURLs = false
                allowUniversalAccessFromFileURLs = false
                javaScriptCanOpenWindowsAutomatically = true
                layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
                useWideViewPort = true
                loadWithOverviewMode = true
                builtInZoomControls = true
                displayZoomControls = false
                domStorageEnabled = true
                defaultTextEncodingName = "utf-8"
                setSupportZoom(true)
                setSupportMultipleWindows(false)
                setNeedInitialFocus(true)
                setGeolocationEnabled(true)
                // The default user agent is kept, and host, app version name and language are
                // appended, with two spaces before Language/.
                val ua =
                    BridgeConfig.host + "/" + AppInfo.getVersionName() + "  Language/" + LocaleUtils.getLanguage()
                userAgentString = WebSettings.getDefaultUserAgent(this@PrivacyActivity) + " " + ua
            }

            webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)
                    mBinding.progressBar.setWebProgress(newProgress)
                }

                override fun onReceivedTitle(view: WebView, title: String?) {
                    super.onReceivedTitle(view, title)
                    updateTitle(title ?: "", view.url + "")
                }
            }

            // Any download the page starts is handed to the download dialog with its URL, and the
            // WebView does not fetch it.
            mBinding.webView.setDownloadListener { url, _, _, _, _ ->
                DownloadDialogs.showDownloadDialog(this@PrivacyActivity, url)
            }

            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    updateTitle(view?.title ?: "", url ?: "")
                }

                override fun shouldOverrideUrlLoading(
                    view: WebView,
                    request: WebResourceRequest
                ): Boolean {
                    // Returning true cancels the load because the URL was handed to another app;
                    // false leaves the decision to super, which loads the page here.
                    return if (!dispatchExternalUrl(request.url.toString())) {
                        super.shouldOverrideUrlLoading(view, request)
                    } else {
                        true
                    }
                }

                    // Older API levels call only this String overload, so it runs the same check.
                    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                        return if (!dispatchExternalUrl(url)) {
                            super.shouldOverrideUrlLoading(view, url)
                        } else {
                            true
                        }
                    }
                }

            intent?.getStringExtra("open_url")?.let {
                mBinding.webView.loadUrl(it)
            }
        }
        mBinding.progressBar.setColor(DGResource.getTypeValueColor(this@PrivacyActivity, AttrRes.colorPrimary))
    }

    private fun dispatchExternalUrl(url: String): Boolean {
        if (isExternalSchemeUrl(url)) {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (t: ActivityNotFoundException) {
                // No external app can handle this scheme.
            }
            return true
        }
        return false
    }

    /**
     * A null URL gives false, and geo links match only with the exact geo:0,0?q= prefix, so
     * "geo:12,34" is false.
     */
    private fun isExternalSchemeUrl(url: String?): Boolean {
        return when {
            url?.startsWith("tel:") == true -> true
            url?.startsWith("mailto:") == true -> true
            url?.startsWith("geo:0,0?q=") == true -> {
                true
            }
            else -> false
        }
    }

    private fun updateTitle(title: String, url: String) {
        mBinding.navigationBar.setTitleText(
            if (url.contains(title) || title.startsWith("http://") || title.startsWith("https://") || title.startsWith(
                    "file://"
                )
            ) "" else title
        )
    }

    override fun onBackPressed() {
        if (mBinding.webView.canGoBack()) {
            mBinding.webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onPause() {
        super.onPause()
        mBinding.webView.run {
            // pauseTimers pauses timers for every WebView in the process, not only this one.
            onPause()
            pauseTimers()
        }
    }

    override fun onResume() {
        super.onResume()
        mBinding.webView.run {
            onResume()
            resumeTimers()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mBinding.webView.run {
            // Timers are resumed before destroy so the process-wide pause from onPause does not
            // leave other WebViews stalled.
            resumeTimers()
            destroy()
        }
    }
}

package com.zendemex.bridge.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The WebView of a bridge page: JavaScript and DOM storage on, the bridge's user agent suffix
 * appended.
 */
public class BridgeWebView extends WebView {

    public BridgeWebView(Context context) {
        super(context);
        initSettings();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    /**
     * Both constructors call this, so every instance runs with JavaScript and DOM storage on.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    /**
     * Appends the suffix to the user agent once.
     */
    public void appendUserAgent(String suffix) {
        WebSettings settings = getSettings();
        String userAgent = settings.getUserAgentString();
        // An empty suffix changes nothing. A suffix the agent already ends with is skipped too, so
        // repeated calls append it once.
        if (!TextUtils.isEmpty(suffix) && (userAgent == null || !userAgent.endsWith(suffix))) {
            // An empty agent becomes the suffix alone; otherwise a single space joins them, e.g.
            // "UA" and "X" give "UA X".
            settings.setUserAgentString(TextUtils.isEmpty(userAgent) ? suffix : userAgent + " " + suffix);
        }
    }
}

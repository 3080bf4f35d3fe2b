package com.zendemex.app.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.wxpay.WxPayManager

/**
 * The screen WeChat reopens with the payment's answer; it hands the answer to [WxPayManager] and
 * closes.
 */
class WXPayEntryActivity : Activity() {

    /**
     * Both entry points hand the answer to WxPayManager and then finish.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WxPayManager.wxApi.handleIntent(intent, WxPayManager)
        // Finishes at once, so this screen does not stay on top once the answer is handed on.
        finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Keeps getIntent in step with the answer being handled now.
        setIntent(intent)
        WxPayManager.wxApi.handleIntent(intent, WxPayManager)
        finish()
    }
}

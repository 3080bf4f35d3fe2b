/*
 * Receives notification-click intents, passes each one to PushManager.handleIntentClick, and then
 * finishes itself at once.
 */
package com.zendemex.module.jpush

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.push.PushManager

/**
 * 处理点击通知后打开的 Intent，处理完成后立即关闭
 */
class OpenClickActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        PushManager.handleIntentClick(this, intent)

        finish()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A null redelivered intent skips the click handling, but the activity still finishes.
        if (intent != null) {
            PushManager.handleIntentClick(this, intent)
        }

        finish()
    }

}

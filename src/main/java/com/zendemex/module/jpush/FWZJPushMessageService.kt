/*
 * Receives JPush SDK callbacks, logs each one with the TAG prefix, and forwards four of them to
 * PushManager. Alias and tag operation results go to dispatchMessage, an opened notification goes
 * to handleNotificationClick, and a new registration ID goes to saveRegistrationId. Every override
 * calls super first, so the SDK's own handling runs before the app's. The remaining callbacks only
 * log.
 */
package com.zendemex.module.jpush

import android.content.Context
import android.content.Intent
import app.logging.Logger
import app.push.PushManager
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageService

/**
 * 可以接收到：tag操作的结果（onTagOperatorResult），alias操作的结果（onAliasOperatorResult），
 * 注册ID（onRegister），以及通知相关的回调
 */
class FWZJPushMessageService : JPushMessageService() {

    companion object {
        /**
         * Prefix used in every log line this service writes.
         */
        const val TAG = "JPushMessageService"
    }

    override fun onAliasOperatorResult(context: Context, message: JPushMessage) {
        super.onAliasOperatorResult(context, message)
        Logger.info("$TAG, onAliasOperatorResult $message")

        PushManager.dispatchMessage(message)
    }

    override fun onInAppMessageClick(context: Context, message: NotificationMessage) {
        super.onInAppMessageClick(context, message)
        Logger.info("$TAG, onInAppMessageClick $message")
    }

    override fun onMultiActionClicked(context: Context, intent: Intent) {
        super.onMultiActionClicked(context, intent)
        Logger.info("$TAG, onMultiActionClicked $intent")
    }

    override fun onNotifyMessageArrived(context: Context, message: NotificationMessage) {
        super.onNotifyMessageArrived(context, message)
        Logger.info("$TAG, onNotifyMessageArrived $message")
    }

    override fun onNotifyMessageDismiss(context: Context, message: NotificationMessage) {
        super.onNotifyMessageDismiss(context, message)
        Logger.info("$TAG, onNotifyMessageDismiss $message")
    }

    override fun onNotifyMessageOpened(context: Context, message: NotificationMessage) {
        super.onNotifyMessageOpened(context, message)
        Logger.info("$TAG, onNotifyMessageOpened $message")

        PushManager.handleNotificationClick(context, message)
    }

    override fun onNotifyMessageUnShow(context: Context, message: NotificationMessage) {
        super.onNotifyMessageUnShow(context, message)
        Logger.info("$TAG, onNotifyMessageUnShow $message")
    }

    /**
     * registrationId may be null; it is logged and passed to saveRegistrationId unchanged, with no
     * check.
     */
    override fun onRegister(context: Context, registrationId: String?) {
        super.onRegister(context, registrationId)
        Logger.info("$TAG, onRegister registrationId $registrationId")

        PushManager.saveRegistrationId(registrationId)
    }

    /**
     * Handled the same way as alias results, so dispatchMessage receives both kinds of operation
     * result as JPushMessage.
     */
    override fun onTagOperatorResult(context: Context, message: JPushMessage) {
        super.onTagOperatorResult(context, message)
        Logger.info("$TAG, onTagOperatorResult $message")

        PushManager.dispatchMessage(message)
    }
}

/*
 * Wraps JPush for the app. `init` sets debug mode and records the registration ID. A shared set of
 * listeners receives each JPush operation result that `dispatchMessage` fans out. Bridge modules
 * add and remove one-shot listeners there and match results by sequence. Two entry points handle
 * notification clicks, one from an `Intent` and one from a `NotificationMessage`. Both clear the
 * badge, pull `open_url` from the notification extras and route to it through `DGRouter`.
 */
package app.push

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import app.util.AppInfo
import app.logging.Logger
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage
import com.zendemex.library.base.FrameworkFacade
import com.zendemex.library.router.impl.DGRouter
import org.json.JSONException
import org.json.JSONObject

object PushManager {

    /**
     * Process-wide registry shared by every caller of `addListener` and `removeListener`; being a
     * `HashSet`, a listener added twice is held once and removed by one call.
     */
    val listeners: HashSet<PushResultListener<JPushMessage>> by lazy {
        HashSet<PushResultListener<JPushMessage>>()
    }

    /**
     * Holds the last non-empty ID given to `saveRegistrationId`; stays null until one arrives, and
     * an empty or null ID never clears it.
     */
    var registrationId: String? = null

    fun addListener(listener: PushResultListener<JPushMessage>) {
        listeners.add(listener)
    }

    fun clearBadgeNumber() {
        JPushInterface.setBadgeNumber(FrameworkFacade.environment.app, 0)
    }

    @Throws(JSONException::class)
    fun dispatchMessage(message: JPushMessage) {
        // A listener that gets its answer removes itself, so the loop goes over a copy
        for (listener in listeners.toList()) {
            // A `JSONException` thrown here leaves the loop, so listeners later in the copy do not
            // see this message.
            listener?.onResult(message)
        }
    }

    fun init(context: Context) {
        JPushInterface.setDebugMode(AppInfo.isDebug())
        JPushInterface.init(context)
        val registrationId = JPushInterface.getRegistrationID(context)
        // `saveRegistrationId` ignores a null or empty result, so an earlier stored ID survives if
        // JPush has not registered yet.
        saveRegistrationId(registrationId)
    }

    fun openUrl(openUrl: String?) {
        if (openUrl != null) {
            DGRouter.with()
                    .url(openUrl)
                    .forward()
        }
    }

    fun handleIntentClick(context: Context?, intent: Intent) {
        clearBadgeNumber()
        var data = intent.data?.toString()
        // Without a data URI the payload comes in the extras
        if (TextUtils.isEmpty(data)) {
            data = intent.extras?.getString("JMessageExtra")
        }

        Logger.info("onMessageClick data is " + data)

        // Returns when data is null (null != false is true) or empty (true != false), so only a
        // non-empty payload is parsed.
        if (data?.isEmpty() != false) {
            return
        }

        try {
            val jsonObject = JSONObject(data)
            // `optString`/`optInt` give "" or 0 for missing keys, so a payload without `msg_id` or
            // `rom_type` still parses and reports with those defaults.
            val notificationId = jsonObject.optString("msg_id")
            val notificationType = jsonObject.optInt("rom_type")
            // `n_extras` holds the custom extras as a nested JSON string, parsed separately below.
            val nExtras = jsonObject.optString("n_extras")
            val extrasObject = if (TextUtils.isEmpty(nExtras)) {
                // An empty object makes `has("open_url")` false, so `openUrl` gets null and no
                // route is opened.
                JSONObject()
            } else {
                JSONObject(nExtras)
            }
            val openUrl = if (extrasObject.has("open_url")) {
                extrasObject.optString("open_url")
            } else {
                null
            }
            openUrl(openUrl)
            // Runs after routing; `toByte` keeps only the low 8 bits of the int, e.g. 200 becomes
            // -56.
            JPushInterface.reportNotificationOpened(context, notificationId, notificationType.toByte())
        } catch (exc: JSONException) {
            Logger.verbose("FWZJPushManager parse notification error")
        }
    }

    fun handleNotificationClick(context: Context, message: NotificationMessage) {
        clearBadgeNumber()

        try {
            Logger.info("onMessageClick message is " + message)
            val notificationExtras = message.notificationExtras
            val extrasObject = if (notificationExtras != null) {
                // `notificationExtras` is a JSON string; invalid JSON throws and is swallowed
                // below, so the click does nothing beyond clearing the badge.
                JSONObject(notificationExtras)
            } else {
                JSONObject()
            }
            // `optString` returns "" for a missing key, which the emptiness check below filters
            // out.
            val openUrl = extrasObject.optString("open_url")

            if (!TextUtils.isEmpty(openUrl)) {
                openUrl(openUrl)
            }
        } catch (exc: Exception) {
            // ignore
        }
    }

    fun removeListener(listener: PushResultListener<JPushMessage>) {
        listeners.remove(listener)
    }

    fun saveRegistrationId(registrationId: String?) {
        Logger.info("registrationId:" + registrationId)
        if (registrationId != null && registrationId.isNotEmpty()) {
            this.registrationId = registrationId
        }
    }

}

/*
 * Exposes JPush alias, tag, badge, notification and registration operations to bridge pages under
 * the name "jpush". `handle` reads `action` and `data` and takes a request ID from a counter
 * shared by all module instances. It registers a destroy hook, then dispatches. Asynchronous
 * operations register a one-shot listener in both this module's set and `PushManager`, then call
 * `JPushInterface` with the request ID as sequence. When `PushManager.dispatchMessage` delivers a
 * `JPushMessage` with that sequence, the listener answers the `BridgeCallback` and unregisters
 * itself. Registration ID, badge, notification clearing and mobile number answer immediately
 * without a listener.
 */
package app.push.bridge

import app.api.BridgeCallback
import app.api.BridgeResponse
import app.api.BridgeSource
import app.api.SourceLifecycleCallback
import app.bridge.event.BaseBridgeHandler
import app.bridge.event.toJsonArray
import app.bridge.event.toStringSet
import app.bridge2.ResultCode
import app.push.PushManager
import app.push.PushResultListener
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.JPushMessage
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class JPushBridgeModule: BaseBridgeHandler<JSONObject>() {

    /**
     * Listeners this module instance has put into `PushManager` and not yet removed; `addListener`
     * and `removeListener` keep both collections in step.
     */
    private var listeners: MutableSet<PushResultListener<JPushMessage>> = mutableSetOf<PushResultListener<JPushMessage>>()

    // One sequence for the pages' modules: PushManager hands each answer to every page's listeners
    companion object {
        // Post-incremented in `handle`, so the first request gets 0, the next 1, and so on; every
        // action consumes a number, even those that never send it to JPush.
        private var requestCounter = 0
    }

    /**
     * Lazy, so the same callback object is registered on every `handle` call for this module.
     */
    private val lifecycleCallback: SourceLifecycleCallback by lazy {
        object : SourceLifecycleCallback.LifecycleAdapter() {
            override fun onDestroy(source: BridgeSource) {
                super.onDestroy(source)
                // Takes pending listeners out of `PushManager` only; their bridge callbacks are
                // never answered, and the module's own set keeps them.
                for (listener in listeners) {
                    listener?.let { listener ->
                        PushManager.removeListener(listener)
                    }
                }
            }
        }
    }

    fun addListener(listener: PushResultListener<JPushMessage>) {
        listeners.add(listener)
        PushManager.addListener(listener)
    }

    fun deleteAlias(source: BridgeSource,
                    requestId: Int,
                    callback: BridgeCallback) {
        // Declared before assignment so the object body can refer to itself and unregister once
        // its answer arrives.
        var receiver: PushResultListener<JPushMessage>? = null
        receiver = object : PushResultListener<JPushMessage> {
            override fun onResult(result: JPushMessage) {
                // `PushManager` sends every result to every listener, so results for other
                // sequences are ignored and this listener stays registered.
                if (result.getSequence() == requestId) {
                    // Error code 0 is treated as success; any other code is returned in the
                    // failure message.
                    if (result.getErrorCode() == 0) {
                        callback.onSuccess()
                    } else {
                        val message = "delete alias failed code:" + result.getErrorCode()
                        callback.onFail(ResultCode.THIRD_PARTY_APP_ERROR.errCode, message)
                    }
                    // Removing itself during dispatch works because `PushManager.dispatchMessage`
                    // iterates over a copy of its set.
                    receiver?.let { receiver ->
                        removeListener(receiver)
                    }
                }
            }
        }
        // Registered before the JPush call, so the listener is already in place when the result
        // for this sequence is dispatched.
        addListener(receiver)
        // The request ID goes to JPush as the sequence number that comes back in the result's
        // `getSequence()`.
        JPushInterface.deleteAlias(source.context(), requestId)
    }

    fun addTags(source: BridgeSource,
                         requestId: Int,
                         params: JSONObject,
                         callback: BridgeCallback) {

        val jsonArray: JSONArray? = params.optJSONArray("tags")
        val tags: Set<String>? = if (jsonArray != null) {
            toStringSet(jsonArray)
        } else {
            null
        }
        // A missing or empty `tags` array is rejected here. `setTags` and `deleteTags` instead
        // turn the same input into `deleteAllTags`.
        if (tags == null || tags.isEmpty()) {
            callback.onFail(ResultCode.INVALID_PARAMETER_TYPE.errCode, "tags is null or empty")
            return
        }

        var receiver: PushResultListener<JPushMessage>? = null
        receiver = object : PushResultListener<JPushMessage> {
            override fun onResult(result: JPushMessage) {
                if (result.getSequence() == requestId) {
                    if (result.getErrorCode() == 0) {
                        callback.onSuccess()
                    } else {
                        val message = "add alias failed code:" + result.getErrorCode()
                        callback.onFail(ResultCode.THIRD_PARTY_APP_ERROR.errCode, message)
                    }
                    receiver?.let { receiver ->
                        removeListener(receiver)
                    }
                }
            }
        }
        addListener(receiver)
        JPushInterface.addTags(source.context(), requestId, tags)
    }

    fun deleteAllTags(source: BridgeSource,
                               requestId: Int,
                               callback: BridgeCallback) {

        var receiver: PushResultListener<JPushMessage>? = null
        receiver = object : PushResultListener<JPushMessage> {
            override fun onResult(result: JPushMessage) {
                if (result.getSequence() == requestId) {
                    if (result.getErrorCode() == 0) {
                        callback.onSuccess()
                    } else {
                        val message = "delete all tags failed code:" + result.getErrorCode()
                        callback.onFail(ResultCode.THIRD_PARTY_APP_ERROR.errCode, message)
                    }
                    receiver?.let { receiver ->
                        removeListener(receiver)
                    }
                }
            }
        }
        addListener(receiver)
        // `cleanTags` removes every tag, so no tag set is needed.
        JPushInterface.cleanTags(source.context(), requestId)
    }

    fun deleteTags(source: BridgeSource,
                            requestId: Int,
                            params: JSONObject,
                            callback: BridgeCallback) {
        val jsonArray: JSONArray? = params.optJSONArray("tags")
        val tags: Set<String>? = if (jsonArray != null) {
            toStringSet(jsonArray)
        } else {
            null
        }
        // A missing `tags` field and `[]` both end here, reusing the same request ID and callback.
        if (tags == null || tags.isEmpty()) {
            // 清除全部的 tags
            deleteAllTags(source, requestId, callback)
        } else {
            var receiver: PushResultListener<JPushMessage>? = null
            receiver = object : PushResultListener<JPushMessage> {
                override fun onResult(result: JPushMessage) {
                    if (result.getSequence() == requestId) {
                        if (result.getErrorCode() == 0) {
                            callback.onSuccess()
                        } else {
                            val message = "delete tags failed code:" + result.getErrorCode()
                            callback.onFail(ResultCode.THIRD_PARTY_APP_ERROR.errCode, message)
                        }
                        receiver?.let { receiver ->
                            removeListener(receiver)
                        }
                    }
                }
            }
            addListener(receiver)
            JPushInterface.deleteTags(source.context(), requestId, tags)
        }
    }

    fun getAlias(source: BridgeSource,
                 requestId: Int,
                 callback: BridgeCallback) {
        var receiver: PushResultListener<JPushMessage>? = null
        receiver = object : PushResultListener<JPushMessage> {
            @Throws(JSONException::class)
            override fun onResult(result: JPushMessage) {
                if (result.getSequence() == requestId) {
                    if (result.getErrorCode() == 0) {
                        val resultObj = JSONObject()
                        // org.json `put` with a null value removes the key, so a null alias yields
                        // a result object without `alias`.
                        resultObj.put("alias", result.getAlias())
                        callback.onSuccess(resultObj)
                    } else {
                        val message = "get alias failed code:" + result.getErrorCode()
                        callback.onFail(ResultCode.THIRD_PARTY_APP_ERROR.errCode, message)
                    }
                    receiver?.let { receiver ->
                        removeListener(receiver)
                    }
                }
            }
        }
        addListener(receiver)
        JPushInterface.getAlias(source.context(), requestId)
    }

    /**
     * Name under which bridge calls reach this module.
     */
    override fun getName(): String {
        return "jpush"
    }

    fun getRegistrationId(source: BridgeSource,
                          callback: BridgeCallback) {
        // Read synchronously from JPush on each call rather than from
        // `PushManager.registrationId`; no listener or request ID is involved.
        val id = JPushInterface.getRegistrationID(source.context())
        if (id == null || id.isEmpty()) {
            callback.onFail(ResultCode.THIRD_PARTY_APP_ERROR.errCode, "registrationId is emtpy")
        } else {
            val resultObj = JSONObject()
            resultObj.put("registrationId", id)
            callback.onSuccess(resultObj)
        }
    }

    fun getTags(source: BridgeSource,
                requestId: Int,
                callback: BridgeCallback) {
        var receiver: PushResultListener<JPushMessage>? = null
        receiver = object : PushResultListener<JPushMessage> {
            @Throws(JSONException::class)
            override fun onResult(result: JPushMessage) {
                if (result.getSequence() == requestId) {
                    if (result.getErrorCode() == 0) {
                        val resultObj = JSONObject()
                        val tags = result.getTags()
                        val jsonArray = if (tags != null) {
                            toJsonArray(tags)
                        } else {
                            null
                        }
                        // When JPush returns no tags, putting null leaves `tags` out of the result
                        // rather than sending an empty array.
                        resultObj.put("tags", jsonArray)
                        callback.onSuccess(resultObj)
                    } else {
                        val message = "get tags failed code:" + result.getErrorCode()
                        callback.onFail(ResultCode.THIRD_PARTY_APP_ERROR.errCode, message)
                    }
                    receiver?.let { receiver ->
                        removeListener(receiver)
                    }
                }
            }
        }
        addListener(receiver)
        JPushInterface.getAllTags(source.context(), requestId)
    }

    /**
     * Clears the local notifications.
     */
    fun removeAllNotifications(source: BridgeSource,
                           callback: BridgeCallback) {
        // Reports success right after the call; no JPush result is awaited.
        JPushInterface.clearLocalNotifications(source.context())
        callback.onSuccess()
    }

    /**
     * Accepts null so self-removal from a nullable `receiver` needs no extra check; null is
     * ignored.
     */
    fun removeListener(listener: PushResultListener<JPushMessage>?) {
        if (listener != null) {
            listeners.remove(listener)
            PushManager.removeListener(listener)
        }
    }

    override fun handle(source: BridgeSource,
                  params: JSONObject,
                  callback: BridgeCallback) {
        // A missing `action` becomes "", which matches no branch and gets the error response.
        val action = params.optString("action")
        // A missing or non-object `data` becomes an empty object, so per-action lookups fall back
        // to their defaults (0 badge, "" alias, no tags).
        val data: JSONObject = params.optJSONObject("data") ?: JSONObject()
        val requestId = requestCounter++

        source.uiController().registerSourceLifecycleCallback(lifecycleCallback)

        when (action) {
            "deleteAlias" -> {
                deleteAlias(source, requestId, callback)
            }
            "addTags" -> {
                addTags(source, requestId, data, callback)
            }
            "deleteAllTags" -> {
                deleteAllTags(source, requestId, callback)
            }
            "getRegistrationId" -> {
                getRegistrationId(source, callback)
            }
            "removeAllNotification" -> {
                removeAllNotifications(source, callback)
            }
            "getTags", "getAllTags" -> {
                getTags(source, requestId, callback)
            }
            "setMobileNumber" -> {
                setMobileNumber(source, requestId, data, callback)
            }
            "setAlias" -> {
                setAlias(source, requestId, data, callback)
            }
            "setBadge" -> {
                setBadge(source, data, callback)
            }
            "deleteTags" -> {
                deleteTags(source, requestId, data, callback)
            }
            "getAlias" -> {
                getAlias(source, requestId, callback)
            }
            "setTags" -> {
                setTags(source, requestId, data, callback)
            }
            else -> {
                // Unknown actions get an error response naming the action.
                callback.reportResponse(BridgeResponse.error("不支持:$action"))
            }
        }
    }

    fun setAlias(source: BridgeSource,
                 requestId: Int,
                 params: JSONObject,
                 callback: BridgeCallback) {
        // `optString` returns "" for a missing key, so a call without `alias` clears the alias
        // through `deleteAlias`.
        val alias = params.optString("alias")
        if (alias == null || alias.isEmpty()) {
            // 不设置alias时，清除alias
            deleteAlias(source, requestId, callback)
        } else {
            var receiver: PushResultListener<JPushMessage>? = null
            receiver = object : PushResultListener<JPushMessage> {
                override fun onResult(result: JPushMessage) {
                    if (result.getSequence() == requestId) {
                        if (result.getErrorCode() == 0) {
                            callback.onSuccess()
                        } else {
                            val message = "set alias failed code:" + result.getErrorCode()
                            callback.onFail(ResultCode.THIRD_PARTY_APP_ERROR.errCode, message)
                        }
                        receiver?.let { receiver ->
                            removeListener(receiver)
                        }
                    }
                }
            }
            addListener(receiver)
            JPushInterface.setAlias(source.context(), requestId, alias)
        }
    }

    fun setBadge(source: BridgeSource,
                   params: JSONObject,
                   callback: BridgeCallback) {
        // `optInt` defaults to 0 when `badge` is missing, so `{}` sets the badge to 0.
        JPushInterface.setBadgeNumber(source.context(), params.optInt("badge"))
        callback.onSuccess()
    }

    fun setMobileNumber(source: BridgeSource,
                  requestId: Int,
                  params: JSONObject,
                  callback: BridgeCallback) {
        val mobile = params.optString("mobile")
        // A missing `mobile` is sent as "". Success is reported at once, although JPush receives
        // the request ID as a sequence and its result is not awaited.
        JPushInterface.setMobileNumber(source.context(), requestId, mobile)
        callback.onSuccess()
    }

    fun setTags(source: BridgeSource,
                         requestId: Int,
                         params: JSONObject,
                         callback: BridgeCallback) {
        val jsonArray: JSONArray? = params.optJSONArray("tags")
        val tags: Set<String>? = if (jsonArray != null) {
            toStringSet(jsonArray)
        } else {
            null
        }
        if (tags == null || tags.isEmpty()) {
            // 没有设置任何tags的时候，告诉JPush清除全部的 tags
            deleteAllTags(source, requestId, callback)
        } else {
            var receiver: PushResultListener<JPushMessage>? = null
            receiver = object : PushResultListener<JPushMessage> {
                override fun onResult(result: JPushMessage) {
                    if (result.getSequence() == requestId) {
                        if (result.getErrorCode() == 0) {
                            callback.onSuccess()
                        } else {
                            val message = "set tags failed code:" + result.getErrorCode()
                            callback.onFail(ResultCode.THIRD_PARTY_APP_ERROR.errCode, message)
                        }
                        receiver?.let { receiver ->
                            removeListener(receiver)
                        }
                    }
                }
            }
            addListener(receiver)
            JPushInterface.setTags(source.context(), requestId, tags)
        }
    }

}

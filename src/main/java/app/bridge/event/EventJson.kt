/*
 * Small org.json helpers for bridge payloads: wrapEventData and toEventData nest a value under
 * "eventData", with null becoming an empty object, and toJsonArray and toStringSet turn null into
 * an empty result.
 */
@file:JvmName("EventJson")

package app.bridge.event

import org.json.JSONArray
import org.json.JSONObject

fun wrapEventData(value: Any?): JSONObject {
    return JSONObject().put("eventData", value ?: JSONObject())
}

fun toEventData(data: Map<String, Any?>): JSONObject {
    return JSONObject().put("eventData", JSONObject(data))
}

fun toJsonArray(value: Collection<*>?): JSONArray {
    return if (value != null) JSONArray(value) else JSONArray()
}

fun toStringSet(array: JSONArray?): Set<String> {
    val set = LinkedHashSet<String>()
    if (array != null) {
        for (i in 0 until array.length()) {
            set.add(array.optString(i))
        }
    }
    return set
}

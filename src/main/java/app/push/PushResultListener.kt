/*
 * Receives one result of type T from a push operation; `onResult` may throw `JSONException` to its
 * caller.
 */
package app.push

import org.json.JSONException

interface PushResultListener<T> {

    @Throws(JSONException::class)
    fun onResult(result: T)

}

/*
 * Exposes the environment name, session id and launch source code to bridge code.
 */
package app.bridge.callback

interface BridgeEnvironment {

    fun environment(): String

    fun getSessionId(): String

    fun getLaunchFromCode(): Int
}

package app.cache.service

import app.cache.db.GlobalDataEntity
import app.cache.db.UserLocalDataEntity
import app.cache.db.UserSessionDataEntity

/**
 * Scoped web storage: "open" data is global to the app, local data belongs to a page host and user,
 * session data to a page host and lasts one run of the app (refresh() at start clears it).
 */
interface SharedDataService {

    fun refresh()

    fun close()

    fun setOpenLocalData(key: String, value: String?)

    fun getOpenLocalData(key: String): GlobalDataEntity?

    fun setOpenSessionData(key: String, value: String?)

    fun getOpenSessionData(key: String): GlobalDataEntity?

    fun setLocalData(key: String, value: String?, host: String?, uid: String?, scope: List<String>?)

    fun getLocalData(key: String, host: String?, uid: String?, source: String?): UserLocalDataEntity?

    fun setSessionData(key: String, value: String?, host: String?, scope: List<String>?)

    fun getSessionData(key: String, host: String?, source: String?): UserSessionDataEntity?

    /** The user whose local data a call without uid reads and writes; null or empty is nobody. */
    fun setUser(user: String?)

    fun clearLocalData()

    fun clearSessionData()
}

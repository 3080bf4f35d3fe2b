package app.cache.service

import app.cache.db.GlobalDataEntity
import app.cache.db.UserLocalDataEntity
import app.cache.db.UserSessionDataEntity

/**
 * Lookup methods declare InterruptedException, so callers must handle interruption of the blocking
 * wait for the result.
 */
interface SharedDataService {

    fun clearAll()

    fun refresh()

    fun close()

    fun updateGlobalData(key: String, value: String)

    @Throws(InterruptedException::class)
    fun getGlobalData(key: String): GlobalDataEntity?

    @Throws(InterruptedException::class)
    fun findGlobalData(key: String): GlobalDataEntity?

    @Throws(InterruptedException::class)
    fun getUserSessionData(uid: String, key: String?, host: String): UserSessionDataEntity?

    @Throws(InterruptedException::class)
    fun saveUserSessionData(key: String, uid: String, host: String, value: List<String>)

    /**
     * Removal takes no host, unlike the save and get calls, so it cannot address a single host's
     * entry by that argument.
     */
    fun removeUserSessionData(key: String,uid: String)

    @Throws(InterruptedException::class)
    fun getUserLocalData(key: String, value: String, uid: String, host: String): UserLocalDataEntity?

    @Throws(InterruptedException::class)
    fun saveUserLocalData(key: String, uid: String, host: String, scope: String, value: List<String>)

    /**
     * removeKey takes only a key, with no uid, host or scope.
     */
    fun removeKey(key: String)
}

/*
 * Stores key/value strings in three kinds of records, each with an LruCache in front of a
 * repository: global entries flagged as local or session, per-user local entries keyed by key,
 * host and user id, and session entries keyed by key and host. Reads check the cache first. On a
 * miss they block the caller on an IO lookup and cache any hit. User-scoped writes look up or
 * create the row synchronously, update the cache at once and save in a background job, while
 * global writes do all of that in the background. Getters for user data return null when the
 * stored scope list excludes the requesting host.
 */
package app.cache.service

import android.text.TextUtils
import android.util.Log
import android.util.LruCache
import app.cache.db.GlobalDataEntity
import app.cache.db.GlobalDataRepository
import app.cache.db.UserLocalDataEntity
import app.cache.db.UserLocalDataRepository
import app.cache.db.UserSessionDataEntity
import app.cache.db.UserSessionRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.json.JSONArray

class DefScopeStorage(
    private val globalDataRepository: GlobalDataRepository,
    private val userLocalDataRepository: UserLocalDataRepository,
    private val userSessionDataRepository: UserSessionRepository,
) : SharedDataService {
    // 会话存储空间
    private val userSessionCache = LruCache<String, UserSessionDataEntity?>(1024 * 1024)//1M
    /**
     * LruCache counts each entry as size one unless sizeOf is overridden, so each cache holds up
     * to 1,048,576 entries. This one is keyed as key_host_uid.
     */
    private val userLocalCache = LruCache<String, UserLocalDataEntity?>(1024 * 1024)//1M
    private val globalLocalCache = LruCache<String, GlobalDataEntity?>(1024 * 1024)//1M
    /**
     * Holds global entries written with session flag 1. refresh and clearGlobalSessionData empty
     * it.
     */
    private val globalSessionCache = LruCache<String, GlobalDataEntity?>(1024 * 1024)//1M

    /**
     * User id used when a call passes no uid; setUser resets it to "nobody".
     */
    private var currentUser = "nobody"

    // 会话存储空间
    override fun getOpenSessionData(key: String): GlobalDataEntity? {
        // 先lru缓存
        var data = globalSessionCache[key]
        // A miss blocks the calling thread until the IO lookup finishes.
        if (data == null) {
            // 请求读取数据
            data = runBlocking {
                withContext(Dispatchers.IO) {
                    val globalDataEntity = globalDataRepository.find(key, true)
                    // LruCache.put rejects null values, so only a found entity is cached, and a
                    // missing key goes back to the repository on every call.
                    if (globalDataEntity != null) {
                        globalSessionCache.put(key, globalDataEntity)
                    }
                    globalDataEntity
                }
            }
        }
        return data
    }

    override fun setOpenLocalData(key: String, value: String?) {
        // The call returns at once. The lookup, cache update and save run later on the IO
        // dispatcher, so a read made right after it can still go to the repository.
        CoroutineScope(Dispatchers.IO).launch {
            // An existing local row is edited instead of a new entity being built.
            var globalDataEntity = globalDataRepository.find(key, false)
            if (globalDataEntity == null) {
                globalDataEntity = GlobalDataEntity()
            }
            globalDataEntity.value = value
            globalDataEntity.key = key
            // Flag 0 marks a local entry, paired with the false passed to find. setOpenSessionData
            // pairs flag 1 with true.
            globalDataEntity.session = 0
            globalDataEntity.updateTime = System.currentTimeMillis()
            Log.d("IScopeStorage", "GlobalLocalData set:$globalDataEntity")
            // lru缓存
            globalLocalCache.put(key, globalDataEntity)
            globalDataRepository.save(globalDataEntity)
        }
    }

    // 会话存储空间
    override fun setOpenSessionData(key: String, value: String?) {
        CoroutineScope(Dispatchers.IO).launch {
            var globalDataEntity = globalDataRepository.find(key, true)
            if (globalDataEntity == null) {
                globalDataEntity = GlobalDataEntity()
            }
            globalDataEntity.value = value
            globalDataEntity.key = key
            globalDataEntity.session = 1
            globalDataEntity.updateTime = System.currentTimeMillis()
            // lru缓存
            globalSessionCache.put(key, globalDataEntity)
            globalDataRepository.save(globalDataEntity)
        }
    }

    override fun getOpenLocalData(key: String): GlobalDataEntity? {
        var data = globalLocalCache[key]
        if (data == null) {
            // 请求读取数据
            data = runBlocking {
                withContext(Dispatchers.IO) {
                    val temp = globalDataRepository.find(key, false)
                    if (temp != null) {
                        globalLocalCache.put(key, temp)
                    }
                    temp
                }
            }
        }
        return data
    }

    /**
     * Only one setLocalData call on this instance runs at a time. The database read inside still
     * blocks the caller.
     */
    @Synchronized
    override fun setLocalData(
        key: String, value: String?, host: String?, uid: String?,
        scope: List<String>?
    ) {
        // A null or empty uid falls back to the user set by setUser.
        val userId = if (uid.isNullOrEmpty()) currentUser else uid
        val currentHost = host ?: ""
        // The key must match the one built in getLocalData, for example "token_a.com_nobody".
        val cacheKey = key + "_" + (currentHost) + "_" + userId
        // 同步数据库查询
        var data = runBlocking {
            withContext(Dispatchers.IO) {
                userLocalDataRepository.find(
                    key, currentHost, userId
                ) ?: UserLocalDataEntity()
            }
        }
        data.key = key
        data.value = value
        data.host = currentHost
        // Scope is stored as a JSON array string such as ["a.com","b.com"], which getLocalData
        // parses back.
        data.scope = toJsonString(scope)
        data.uid = userId
        data.updateTime = System.currentTimeMillis()
        // save to cache and db
        Log.d("IScopeStorage", "UserLocalData set:$data")
        // The cache is updated before the save starts, so a later get finds the new value even
        // while the write is pending.
        userLocalCache.put(cacheKey, data)
        CoroutineScope(Dispatchers.IO).launch {
            userLocalDataRepository.save(data)
        }
    }

    override fun getLocalData(
        key: String,
        host: String?,
        uid: String?,
        currentHost: String?
    ): UserLocalDataEntity? {
        // A non-empty currentHost wins, then host, then the empty string. For example, currentHost
        // null with host a.com gives a.com, and currentHost "" with host null gives "". The
        // initializer reads the parameter of the same name.
        val currentHost = currentHost?.ifEmpty { host.orEmpty() } ?: host.orEmpty()
        // The initializer reads the field of the same name, so a null or empty uid uses the user
        // set by setUser, as setLocalData does.
        val currentUser = uid?.ifEmpty { currentUser } ?: currentUser
        val cacheKey = key + "_" + currentHost + "_" + currentUser
        var data: UserLocalDataEntity? = userLocalCache[cacheKey]
        if (data == null) {
            // 同步数据库查询
            data = runBlocking {
                withContext(Dispatchers.IO) {
                    userLocalDataRepository.find(key, currentHost, currentUser)
                }
            }
        }
        return data?.let {
            val scopeList = parseJsonList(it.scope)
            // A hit is cached before the scope check, so a row refused below still stays in the
            // cache.
            userLocalCache.put(cacheKey, it)
            // Refuses only when the scope is non-empty, lacks host, and host differs from the
            // resolved host. Scope [a.com] with host b.com and currentHost a.com gives null. With
            // currentHost null the resolved host equals host, so nothing is refused.
            val isDiffScope = scopeList != null && scopeList.isNotEmpty() && !scopeList.contains(
                host
            ) && !TextUtils.equals(host, currentHost)
            Log.d(
                "IScopeStorage",
                "UserLocalData get:" + data + " 作用域:" + scopeList + ", 当前域名" + host
            )
            if (isDiffScope) {
                return null
            }
            it
        }
    }

    // 会话存储空间
    override fun setSessionData(key: String, value: String?, host: String?, scope: List<String>?) {
        val currentHost = host ?: ""
        // Session keys carry no user id, so every user reads and writes the same key_host entry.
        val cacheKey = key + "_" + currentHost

        // Like setLocalData, this blocks on the lookup, then caches immediately and saves in the
        // background.
        val data = runBlocking {
            withContext(Dispatchers.IO) {
                userSessionDataRepository.find(key, currentHost) ?: UserSessionDataEntity()
            }
        }
        data.key = key
        data.value = value
        data.host = currentHost
        data.scope = toJsonString(scope)
        data.updateTime = System.currentTimeMillis()
        // save to cache and db
        Log.d("IScopeStorage", "UserSessionData set:$data")
        userSessionCache.put(cacheKey, data)
        CoroutineScope(Dispatchers.IO).launch {
            userSessionDataRepository.save(data)
        }
    }

    // 会话存储空间
    override fun getSessionData(key: String, host: String?, currentHost: String?): UserSessionDataEntity? {
        // This applies the same host fallback as getLocalData so the cache key matches the one
        // setSessionData builds.
        val currentHost = currentHost?.ifEmpty { host.orEmpty() } ?: host.orEmpty()
        // Must match the key_host form built in setSessionData, or cached writes are missed and
        // the repository is queried instead.
        val cacheKey = key + "_" + currentHost
        // 先lru缓存
        var data = userSessionCache[cacheKey]
        if (data == null) {
            // 同步数据库查询
            data = runBlocking {
                withContext(Dispatchers.IO) {
                    userSessionDataRepository.find(key, currentHost)
                }
            }
        }
        return data?.let {
            // 鉴权 接口域名和作用域域名不匹配
            val scopeList = parseJsonList(it.scope)
            userSessionCache.put(cacheKey, it)
            // Same refusal rule as getLocalData. For example, scope [a.com] with host b.com and
            // currentHost a.com returns null.
            val isDiffScope = scopeList != null && scopeList.isNotEmpty() && !scopeList.contains(
                host
            ) && !TextUtils.equals(host, currentHost)
            Log.d(
                "IScopeStorage",
                "UserSessionData get:" + data + " 作用域:" + scopeList + ", 当前域名" + host
            )
            if (isDiffScope) {
                return null
            }
            it
        }
    }

    override fun setUser(user: String?) {
        currentUser = if (user.isNullOrEmpty()) "nobody" else user
    }

    override fun clearLocalData() {
        // Runs in the background, so the call returns before the cache and repository are empty.
        CoroutineScope(Dispatchers.IO).launch {
            // lru缓存
            userLocalCache.evictAll()
            userLocalDataRepository.clear()
        }
    }

    override fun clearSessionData() {
        CoroutineScope(Dispatchers.IO).launch {
            // lru缓存
            userSessionCache.evictAll()
            userSessionDataRepository.clear()
        }
    }

    fun clearGlobalSessionData() {
        // Evicts only the global session cache, then calls clear on the global repository, all on
        // the IO dispatcher.
        CoroutineScope(Dispatchers.IO).launch {
            // lru缓存
            globalSessionCache.evictAll()
            globalDataRepository.clear()
        }
    }

    /** Session data lasts one run of the app: a new run starts without it. */
    override fun refresh() {
        // Unlike the clear methods, this blocks until both session caches and both repositories
        // are cleared, so callers see empty session state when it returns.
        runBlocking(Dispatchers.IO) {
            userSessionCache.evictAll()
            globalSessionCache.evictAll()
            userSessionDataRepository.clear()
            globalDataRepository.clear()
        }
    }

    /** The database stays open for the life of the process; nothing is held besides it. */
    override fun close() {
    }

    /**
     * Any exception while building the array yields null, which is then stored as the scope.
     */
    private fun toJsonString(scope: List<String>?): String? {
        return try {
            val jsonArray = JSONArray(scope)
            jsonArray.toString() // 转换为 JSON 字符串表示
        } catch (e: Exception) {
            null // 发生异常返回 null
        }
    }

    /**
     * A string that fails to parse yields null, which the getters treat as no scope restriction.
     */
    private fun parseJsonList(jsonString: String?): List<String>? {
        return try {
            val jsonArray = JSONArray(jsonString)
            val resultList = mutableListOf<String>()
            for (i in 0 until jsonArray.length()) {
                // optString turns each element into a string, so non-string array items still
                // become list entries.
                val obj = jsonArray.optString(i)
                resultList.add(obj)
            }
            resultList
        } catch (e: Exception) {
            null
        }
    }
}

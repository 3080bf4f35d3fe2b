/*
 * Keeps lists of OkHttp interceptors keyed by client type and builds clients from them, together
 * with one persistent cookie store shared by every client. The init block registers the default
 * interceptors on first access. Each client copies the registered lists when it is built, so
 * interceptors must be added before the client that needs them is created. The cookie helpers at
 * the end remove entries from that same shared store, either by URL or all at once.
 */
package com.zendemex.module.network

import androidx.annotation.StringDef
import com.zendemex.library.base.FrameworkFacade
import com.zendemex.module.network.interceptor.CommonHeaderInterceptor
import com.zendemex.module.network.interceptor.CookieAddInterceptor
import com.zendemex.module.network.interceptor.CookieSaveInterceptor
import com.zendemex.module.network.interceptor.JWTHeaderInterceptor
import com.zendemex.module.network.interceptor.TimeOutInterceptor
import com.zendemex.module.network.interceptor.TimestampInterceptor
import app.util.AppInfo
import framework.core.network.http.cookie.store.impl.PersistentCookieStore
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import java.net.CookieStore
import java.net.URI
import java.util.concurrent.TimeUnit

object DGOkHttpManager {

    /**
     * 60 * 1000 = 60000 ms, which is 60 seconds. The same value is used for the connect, write and
     * read timeouts.
     */
    private const val READ_TIMEOUT: Long = 60 * 1000
    private const val CONNECT_TIMEOUT: Long = 60 * 1000
    private const val WRITE_TIMEOUT: Long = 60 * 1000

    const val HEADER_X_REQUEST_ID = "X-Request-ID"

    //拦截器分类
    private val mInterceptorMap = hashMapOf<String, MutableList<Interceptor>>()

    /**
     * Kotlin runs property initialisers and init blocks in source order, so this store exists
     * before the init block registers the cookie interceptors.
     */
    val javaNetCookieStore: CookieStore = PersistentCookieStore(
        FrameworkFacade.environment.app
    )

    /**
     * This runs once, on first use of the object, so these defaults always sit at the head of
     * their lists, ahead of anything added later.
     */
    init {
        // the app server gets the common, JWT and timestamp-retry handling; every client (the
        // page's requests too) shares the cookie store and honours per-request timeouts
        addAppInterceptor(CommonHeaderInterceptor(), JWTHeaderInterceptor(), TimestampInterceptor())
        addGlobalInterceptor(CookieAddInterceptor(), CookieSaveInterceptor(), TimeOutInterceptor())
    }

    /**
     * The StringDef check happens only at lint time because retention is SOURCE. GLOBAL_ONLY never
     * gets a list in the map; it only names the client that createGlobalOkHttpClient builds.
     */
    @Retention(AnnotationRetention.SOURCE)
    @StringDef(Type.APP, Type.BRIDGE, Type.ALL, Type.GLOBAL_ONLY)
    annotation class Type {
        companion object {
            //应用后台
            const val APP = "APP"

            //应用h5
            const val BRIDGE = "BRIDGE"

            //全部
            const val ALL = "ALL"

            //只带全局拦截器（证书与域名照常校验）
            const val GLOBAL_ONLY = "GLOBAL_ONLY"
        }
    }


    /**
     * 添加app拦截器
     */
    fun addAppInterceptor(vararg interceptors: Interceptor) {
        addInterceptor(Type.APP, *interceptors)
    }

    /**
     * 添加bridge拦截器
     */
    fun addBridgeInterceptor(vararg interceptors: Interceptor) {
        addInterceptor(Type.BRIDGE, *interceptors)
    }

    /**
     * 添加全局拦截器，全部有效
     */
    fun addGlobalInterceptor(vararg interceptors: Interceptor) {
        addInterceptor(Type.ALL, *interceptors)
    }

    /**
     * The type's list is created on first use, even when no interceptors are passed. New
     * interceptors are appended in argument order and duplicates are kept. OkHttp runs
     * interceptors in the order they were added.
     */
    fun addInterceptor(@Type type: String, vararg interceptors: Interceptor) {
        var typeInterceptorList = mInterceptorMap[type]
        if (typeInterceptorList == null) {
            typeInterceptorList = mutableListOf()
            mInterceptorMap[type] = typeInterceptorList
        }
        if (interceptors.isNotEmpty()) {
            typeInterceptorList.addAll(listOf(*interceptors))
        }
    }

    fun appOkHttpClient(): OkHttpClient {
        return createOkHttpClient(Type.APP)
    }

    fun bridgeOkHttpClient(): OkHttpClient {
        return createOkHttpClient(Type.BRIDGE)
    }

    /**
     * The client gets the ALL interceptors and, in debug builds, body logging. It never gets any
     * type-specific list.
     */
    fun createGlobalOkHttpClient(): OkHttpClient {
        val builder = OkHttpClient.Builder().connectTimeout(
            CONNECT_TIMEOUT, TimeUnit.MILLISECONDS
        ).writeTimeout(
            WRITE_TIMEOUT, TimeUnit.MILLISECONDS
        ).readTimeout(
            READ_TIMEOUT, TimeUnit.MILLISECONDS
        )

        val globalInterceptorList = mInterceptorMap[Type.ALL]
        globalInterceptorList?.forEach {
            builder.addInterceptor(it)
        }

        if (AppInfo.isDebug()) {
            builder.addInterceptor(
                HttpLoggingInterceptor()
                    .setLevel(HttpLoggingInterceptor.Level.BODY)
            )
        }

        return builder.build()
    }

    /**
     * Interceptors run in this order: the type's own, then ALL, then the debug logger. For APP
     * that means CommonHeader, JWTHeader and Timestamp, then CookieAdd, CookieSave and TimeOut,
     * then logging.
     */
    fun createOkHttpClient(@Type type: String): OkHttpClient {
        val builder = OkHttpClient.Builder()
            .connectTimeout(
                CONNECT_TIMEOUT, TimeUnit.MILLISECONDS
            ).writeTimeout(
                WRITE_TIMEOUT, TimeUnit.MILLISECONDS
            ).readTimeout(
                READ_TIMEOUT, TimeUnit.MILLISECONDS
            )

        val typeInterceptorList = mInterceptorMap[type]
        // A type with no list, such as BRIDGE before addBridgeInterceptor is called, gets only the
        // global interceptors.
        if (!typeInterceptorList.isNullOrEmpty()) {
            for (interceptor in typeInterceptorList) {
                builder.addInterceptor(interceptor)
            }
        }
        val globalInterceptorList = mInterceptorMap[Type.ALL]
        if (!globalInterceptorList.isNullOrEmpty()) {
            for (interceptor in globalInterceptorList) {
                builder.addInterceptor(interceptor)
            }
        }

        if (AppInfo.isDebug()) {
            builder.hostnameVerifier { _, _ ->
                true
            }
            // In debug builds, BRIDGE clients are built without the body logger.
            if (Type.BRIDGE != type) {
                builder.addInterceptor(
                    HttpLoggingInterceptor()
                        .setLevel(HttpLoggingInterceptor.Level.BODY)
                )
            }
        }
        return builder.build()
    }


    /**
     * Returns the stored list itself. For an unregistered type it returns a new empty list that is
     * not put into the map.
     */
    fun getInterceptorList(@Type type: String): List<Interceptor> {
        return mInterceptorMap[type] ?: mutableListOf()
    }

    /**
     * 移除所有cookie
     */
    fun removeAllCookie() {
        javaNetCookieStore.removeAll()
    }

    /**
     * 根据url移除cookie，url为空时移除所有cookie
     */
    fun removeCookie(url: String? = null) {
        // A null or empty url clears the whole store, not nothing.
        if (url.isNullOrEmpty()) {
            removeAllCookie()
        } else {
            // URI.create throws IllegalArgumentException for a malformed url.
            val uri = URI.create(url)
            val urlCookies = javaNetCookieStore[uri]
            for (urlCookie in urlCookies) {
                javaNetCookieStore.remove(uri, urlCookie)
            }
        }
    }

    /**
     * 根据uri移除cookie
     */
    fun removeCookie(uri: URI?) {
        // A null uri does nothing, unlike the String overload, which clears every cookie.
        if (uri == null) return
        val urlCookies = javaNetCookieStore[uri]
        for (urlCookie in urlCookies) {
            javaNetCookieStore.remove(uri, urlCookie)
        }
    }


}

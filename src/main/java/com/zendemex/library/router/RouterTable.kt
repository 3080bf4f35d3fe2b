package com.zendemex.library.router

import android.content.Intent
import android.util.Log
import androidx.fragment.app.Fragment
import com.zendemex.library.router.annotation.GlobalInterceptorAnno
import com.zendemex.library.router.application.IApplicationLifecycle
import com.zendemex.library.router.impl.RouterInterceptor
import com.zendemex.library.router.impl.RouterRequest
import java.lang.reflect.Modifier

/**
 * The fixed tables of the app's modules, services, routes, fragments and global interceptors (in
 * place of annotation processing). Entries are class names, so a module that is not part of the
 * build is simply reported absent.
 */
internal object RouterTable {

    /** module name -> its @ModuleAppAnno provider */
    private val modules = linkedMapOf(
        "bridge" to "com.zendemex.module.bridge.DGBridgeModuleProvider",
        "media" to "com.zendemex.module.media.DGMediaModuleProvider",
        "upgrade" to "com.zendemex.module.upgrade.DGUpgradeModuleProvider",
        "jpush" to "com.zendemex.module.jpush.JPushModuleProvider",
        "uikit" to "com.zendemex.module.uikit.DGUikitModuleProvider",
        "pay" to "com.zendemex.module.pay.DGPayModuleProvider",
    )

    /** service interface -> its @ServiceAnno implementation */
    private val services = mapOf(
        "com.zendemex.module.base.service.IDGMediaService" to "com.zendemex.module.media.service.MediaServiceImpl",
        "app.bridge.callback.BridgeEnvironment" to "com.zendemex.module.bridge.service.impl.BridgeSystemServiceImpl",
        "app.bridge.callback.BridgeRequestClient" to "com.zendemex.module.bridge.service.impl.BridgeNetworkServiceImpl",
        "com.zendemex.module.base.service.IDGConfigService" to "app.config.ConfigServiceImpl",
    )

    /** host/path -> the @RouterAnno activity, or `class#method` of an @RouterAnno Intent factory */
    private val routes = mapOf(
        "bridge/activity_bridge" to "com.zendemex.module.bridge.view.BridgeContainerActivity",
        "bridge/activity_bridge_main" to "com.zendemex.module.bridge.view.BridgeHomePageActivity",
        "bridge/fragment_web_view" to
            "com.zendemex.module.bridge.view.BridgeContainerActivity\$BridgeContainerRouter#createWebViewIntent",
    )

    /** fragment flag -> fragment */
    private val fragments = mapOf(
        "fragment_def_web_view" to "com.zendemex.module.bridge.view.BridgeWebViewFragment",
    )

    /** @GlobalInterceptorAnno interceptors */
    private val interceptors = listOf(
        "com.zendemex.module.bridge.interceptor.RouterHomePageInterceptor",
        "com.zendemex.module.bridge.interceptor.RouterUrlInterceptor",
    )

    /**
     * Created once, on first use; classes absent from the build are dropped. Highest priority
     * first, a missing annotation counts as 0, and equal priorities keep table order.
     */
    private val interceptorInstances: List<RouterInterceptor> by lazy {
        interceptors.mapNotNull { create<RouterInterceptor>(it) }
            .sortedByDescending { it.javaClass.getAnnotation(GlobalInterceptorAnno::class.java)?.priority ?: 0 }
    }

    /**
     * Only loads the provider class and never creates an instance, though loading runs its static
     * initialiser.
     */
    fun hasModule(name: String): Boolean = modules[name]?.let { load(it) } != null

    /**
     * Returns a new list on each call, in the order of the linked map above. An object yields its
     * single INSTANCE; any other class yields a fresh instance.
     */
    fun modules(): List<IApplicationLifecycle> = modules.values.mapNotNull { create<IApplicationLifecycle>(it) }

    /**
     * Looked up by the interface's binary name, so an absent entry or class gives null. The cast
     * throws if the implementation is not of that interface.
     */
    fun <T> createService(serviceClass: Class<T>): T? =
        services[serviceClass.name]?.let { create<Any>(it) }?.let { serviceClass.cast(it) }

    fun createFragment(flag: String): Fragment? = fragments[flag]?.let { create<Fragment>(it) }

    fun interceptors(): List<RouterInterceptor> = interceptorInstances

    /** The intent of the request's route (host + path), or null when no route matches. */
    fun createIntent(request: RouterRequest): Intent? {
        // Example: host "bridge" and path "/activity_bridge/" give "bridge/activity_bridge";
        // slashes are trimmed only at the path's ends.
        val key = request.uri.host.orEmpty() + "/" + request.uri.path.orEmpty().trim('/')
        val target = routes[key] ?: return null
        val className = target.substringBefore('#')
        val clazz = load(className) ?: return null
        // Without '#' the entry is an activity class, started directly.
        if (!target.contains('#')) {
            return Intent(request.rawContext, clazz)
        }
        // The factory must be public and take exactly one RouterRequest; getMethod throws
        // otherwise, and the navigator reports that as an error.
        val method = clazz.getMethod(target.substringAfter('#'), RouterRequest::class.java)
        val receiver = if (Modifier.isStatic(method.modifiers)) {
            null
        } else {
            // a Kotlin companion object: the enclosing class holds its instance in a static field
            clazz.enclosingClass.declaredFields.first { Modifier.isStatic(it.modifiers) && it.type == clazz }
                .apply { isAccessible = true }.get(null)
        }
        // A null return fails the cast and throws.
        return method.invoke(receiver, request) as Intent
    }

    /**
     * Loading also initialises the class. Only a missing class is caught; failures in its static
     * initialiser propagate.
     */
    private fun load(className: String): Class<*>? = try {
        Class.forName(className, true, RouterTable::class.java.classLoader)
    } catch (e: ClassNotFoundException) {
        null
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> create(className: String): T? {
        val clazz = load(className) ?: run {
            Log.w("DGRouter", "not in this build: $className")
            return null
        }
        // a Kotlin object keeps its single instance in INSTANCE
        val instance = clazz.declaredFields.firstOrNull { it.name == "INSTANCE" && Modifier.isStatic(it.modifiers) }
        // Without INSTANCE the class needs a no-argument constructor; any failure there propagates
        // to the caller.
        return (instance?.get(null) ?: clazz.getDeclaredConstructor().newInstance()) as T
    }
}

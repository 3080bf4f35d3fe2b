/*
 * forward picks a context, builds the request and hands it to a Navigation, which runs the global
 * interceptors one index at a time. Each interceptor either passes a possibly changed request on
 * through chain.proceed or ends the run through the chain callback. After the last one, open turns
 * the route into an intent and starts it. The finished flag lets the caller's callback see at most
 * one outcome per navigation.
 */
package com.zendemex.library.router.impl

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.util.Log
import androidx.fragment.app.Fragment
import com.zendemex.library.router.DGComponent
import com.zendemex.library.router.RouterTable
import com.zendemex.library.router.status.ComponentActivityStack
import com.zendemex.library.router.support.Action

/**
 * Builds a route and opens it: [forward] runs the global interceptors and starts the page of the
 * final request; [navigate] creates the fragment registered under the fragment flag.
 */
class DGNavigator internal constructor(
    private val startContext: Context?,
    private val fragmentFlag: String? = null
) : RouterRequest.Builder() {

    /**
     * Each builder override only narrows the return type to DGNavigator, so calls chain without
     * casts.
     */
    override fun url(url: String?): DGNavigator = apply { super.url(url) }

    override fun host(host: String): DGNavigator = apply { super.host(host) }

    override fun path(path: String): DGNavigator = apply { super.path(path) }

    override fun putAll(bundle: Bundle?): DGNavigator = apply { super.putAll(bundle) }

    override fun putString(key: String, value: String?): DGNavigator = apply { super.putString(key, value) }

    override fun putBoolean(key: String, value: Boolean): DGNavigator = apply { super.putBoolean(key, value) }

    override fun putInt(key: String, value: Int): DGNavigator = apply { super.putInt(key, value) }

    override fun putParcelable(key: String, value: Parcelable?): DGNavigator = apply { super.putParcelable(key, value) }

    override fun addIntentFlags(vararg flags: Int): DGNavigator = apply { super.addIntentFlags(*flags) }

    override fun afterStartAction(action: Action): DGNavigator = apply { super.afterStartAction(action) }

    /** The fragment registered under the fragment flag, with the put values as arguments; null if none. */
    fun navigate(): Fragment? {
        val fragment = RouterTable.createFragment(fragmentFlag ?: return null) ?: return null
        // Copies the collected bundle, so later put calls on this navigator do not change the
        // fragment's arguments.
        fragment.arguments = Bundle(bundle)
        return fragment
    }

    fun forward() = forward(null)

    fun forward(callback: Callback?) {
        onMain {
            // The context falls back from the given one to the top activity and then to the
            // application. It can still be null if none of these exists.
            context = startContext ?: ComponentActivityStack.getInstance().topActivity ?: DGComponent.application
            val request = try {
                build()
            } catch (e: Exception) {
                // A build failure is reported straight to the callback, and no interceptor runs.
                deliverError(callback, RouterErrorResult(e))
                return@onMain
            }
            Navigation(request, callback).proceed(0, request)
        }
    }

    private class Navigation(val original: RouterRequest, val callback: Callback?) {
        val interceptors = RouterTable.interceptors()
        var finished = false

        val chainCallback = object : RouterInterceptor.ChainCallback {
            override fun onSuccess(result: RouterResult) = onMain {
                if (finish()) {
                    callback?.onSuccess(result)
                    callback?.onEvent(result, null)
                }
            }

            override fun onError(error: Throwable) = onMain {
                if (finish()) deliverError(callback, RouterErrorResult(error, original))
            }
        }

        /**
         * Returns true only on the first call and sets the flag, so any success or error after the
         * first outcome is dropped.
         */
        fun finish(): Boolean = !finished.also { finished = true }

        fun proceed(index: Int, request: RouterRequest) {
            // A finished navigation ignores late proceed calls from interceptors.
            if (finished) return
            if (index >= interceptors.size) {
                open(request)
                return
            }
            val chain = object : RouterInterceptor.Chain {
                override fun request() = request

                // Passing the request on re-enters at the next index on the main thread. With two
                // interceptors the indexes go 0, then 1, then 2, which opens the page.
                override fun proceed(request: RouterRequest) = onMain { proceed(index + 1, request) }

                override fun callback() = chainCallback
            }
            try {
                interceptors[index].intercept(chain)
            } catch (e: Exception) {
                // An interceptor that throws ends the navigation with an error.
                chainCallback.onError(e)
            }
        }

        fun open(request: RouterRequest) {
            // A start page that has finished since (a notification click) hands on to the page now on top
            val context = request.context ?: ComponentActivityStack.getInstance().topActivity
            // With no context to start from, the navigation ends as cancelled rather than as an
            // error.
            if (context == null) {
                if (finish()) {
                    callback?.onCancel(request)
                    callback?.onEvent(null, null)
                }
                return
            }
            try {
                val intent = RouterTable.createIntent(request)
                    ?: throw IllegalArgumentException("no route for ${request.uri}")
                intent.putExtras(request.bundle)
                intent.addFlags(request.flags)
                if (context !is Activity) {
                    // Starting an activity from a non-activity context needs a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
                request.afterStartAction?.run()
                // The result keeps both the request as first built and the one the interceptors
                // passed on.
                chainCallback.onSuccess(RouterResult(original, request))
            } catch (e: Exception) {
                chainCallback.onError(e)
            }
        }
    }

    private companion object {
        val mainHandler = Handler(Looper.getMainLooper())

        fun onMain(block: () -> Unit) {
            // Runs inline when already on the main thread and otherwise posts to it, so the chain
            // and its callbacks run there.
            if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
        }

        fun deliverError(callback: Callback?, errorResult: RouterErrorResult) {
            Log.w("DGRouter", "route failed: ${errorResult.error.message}")
            callback?.onError(errorResult)
            callback?.onEvent(null, errorResult)
        }
    }
}

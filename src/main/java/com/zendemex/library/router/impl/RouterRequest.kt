package com.zendemex.library.router.impl

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import com.zendemex.library.router.DGComponent
import com.zendemex.library.router.support.Action

/**
 * One route: where to go ([uri]), with what ([bundle], intent [flags]) and from where.
 * [context] is null when the starting Activity is finishing or destroyed.
 */
class RouterRequest internal constructor(
    val rawContext: Context,
    val uri: Uri,
    val bundle: Bundle,
    val flags: Int,
    val afterStartAction: Action?
) {
    /**
     * Checked on each read, so a request built from an activity that has since finished reports
     * null.
     */
    val context: Context?
        get() = if (rawContext is Activity && (rawContext.isFinishing || rawContext.isDestroyed)) null else rawContext

    /** A builder holding this request, for interceptors that rewrite it. */
    fun toBuilder(): Builder = Builder().also {
        // The builder keeps the full url rather than host and path, so a rebuilt request keeps its
        // scheme unless host or path is set again.
        it.context = rawContext
        it.url = uri.toString()
        // Copies the merged extras, so the old query parameters become builder values and override
        // those of a changed url.
        it.bundle.putAll(bundle)
        it.flags = flags
        it.afterStart = afterStartAction
    }

    /**
     * Either a full [url], or [host]/[path] under the default scheme (those win over the url).
     */
    open class Builder {
        internal var context: Context? = null
        internal var url: String? = null
        internal var host: String? = null
        internal var path: String? = null
        internal val bundle = Bundle()
        internal var flags = 0
        internal var afterStart: Action? = null

        open fun url(url: String?): Builder = apply { this.url = url }

        open fun host(host: String): Builder = apply { this.host = host }

        open fun path(path: String): Builder = apply { this.path = path }

        open fun putAll(bundle: Bundle?): Builder = apply { if (bundle != null) this.bundle.putAll(bundle) }

        open fun putString(key: String, value: String?): Builder = apply { bundle.putString(key, value) }

        open fun putBoolean(key: String, value: Boolean): Builder = apply { bundle.putBoolean(key, value) }

        open fun putInt(key: String, value: Int): Builder = apply { bundle.putInt(key, value) }

        open fun putParcelable(key: String, value: Parcelable?): Builder = apply { bundle.putParcelable(key, value) }

        /**
         * Flags are ORed together, so adding one twice has no further effect.
         */
        open fun addIntentFlags(vararg flags: Int): Builder = apply { flags.forEach { this.flags = this.flags or it } }

        open fun afterStartAction(action: Action): Builder = apply { afterStart = action }

        fun build(): RouterRequest {
            val uri = if (host != null || path != null) {
                Uri.Builder().scheme(DGComponent.config?.defaultScheme ?: "router")
                    .authority(host.orEmpty())
                    .path(path.orEmpty())
                    .build()
            } else {
                // With neither set and no url, build throws, and forward reports that as an error.
                Uri.parse(url ?: throw IllegalArgumentException("route without url, host or path"))
            }
            val extras = Bundle()
            // Query parameters of the url come first; values put on the builder override them.
            if (uri.isHierarchical) {
                // Each name is read once, so a repeated parameter keeps only its first value, as a
                // string.
                for (name in uri.queryParameterNames) {
                    extras.putString(name, uri.getQueryParameter(name))
                }
            }
            extras.putAll(bundle)
            // An unset context falls back to the application. Before DGComponent.init there is
            // none, and build throws.
            val ctx = context ?: DGComponent.application
            ?: throw IllegalStateException("router not initialised")
            return RouterRequest(ctx, uri, extras, flags, afterStart)
        }
    }
}

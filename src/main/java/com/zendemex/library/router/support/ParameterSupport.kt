package com.zendemex.library.router.support

import android.content.Intent
import android.os.Bundle

/**
 * Reads route parameters that may arrive typed or as strings (URL query parameters are strings).
 */
object ParameterSupport {

    @JvmStatic
    fun getString(intent: Intent?, key: String): String? = intent?.extras?.get(key)?.toString()

    @JvmStatic
    fun getBoolean(bundle: Bundle?, key: String, defaultValue: Boolean): Boolean {
        // A string counts as true only for "true", ignoring case; any other type gives the
        // default.
        return when (val value = bundle?.get(key)) {
            is Boolean -> value
            is String -> value.toBoolean()
            else -> defaultValue
        }
    }
}

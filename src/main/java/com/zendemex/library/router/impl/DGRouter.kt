package com.zendemex.library.router.impl

import android.content.Context

/**
 * Entry of the router: a navigator from a context, from the top activity, or for a fragment flag.
 */
object DGRouter {

    @JvmStatic
    fun with(context: Context): DGNavigator = DGNavigator(context)

    /** Starts from the top activity, or the application when none is shown. */
    @JvmStatic
    fun with(): DGNavigator = DGNavigator(null)

    /**
     * No start context is given. navigate uses the flag; forward starts from the top activity or
     * the application.
     */
    @JvmStatic
    fun with(fragmentFlag: String): DGNavigator = DGNavigator(null, fragmentFlag)
}

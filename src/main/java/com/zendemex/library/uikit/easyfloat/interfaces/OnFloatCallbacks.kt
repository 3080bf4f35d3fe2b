package com.zendemex.library.uikit.easyfloat.interfaces

/**
 * Listener told when a float window is dismissed.
 */
interface OnFloatCallbacks {
    /**
     * FloatConfig holds this beside the lambda-style FloatCallbacks, and either may be null.
     */
    fun dismiss()
}

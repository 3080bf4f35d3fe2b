package com.zendemex.library.uikit.easyfloat.interfaces

/**
 * Kotlin-style float callbacks: the lambdas set on [builder] are invoked by the float window.
 */
class FloatCallbacks {

    /**
     * Stays null until a caller sets a Builder with the lambdas it needs.
     */
    var builder: Builder? = null

    class Builder {
        /**
         * Nullable, so an unset dismiss stays null.
         */
        var dismiss: (() -> Unit)? = null
    }
}

/*
 * Gives each of the four Callback outcomes an empty body, so a subclass overrides only the
 * outcomes it needs and any other outcome passes with no effect.
 */
package com.zendemex.library.router.support

import com.zendemex.library.router.impl.Callback
import com.zendemex.library.router.impl.RouterErrorResult
import com.zendemex.library.router.impl.RouterRequest
import com.zendemex.library.router.impl.RouterResult

/**
 * A [Callback] that does nothing; override the outcomes you need.
 */
open class CallbackAdapter : Callback {
    override fun onSuccess(result: RouterResult) {}

    override fun onCancel(request: RouterRequest?) {}

    override fun onError(errorResult: RouterErrorResult) {}

    override fun onEvent(result: RouterResult?, errorResult: RouterErrorResult?) {}
}

package com.zendemex.library.router.impl

/**
 * Outcome of DGNavigator.forward; onEvent follows every success and error.
 */
interface Callback {
    fun onSuccess(result: RouterResult)

    /**
     * Called when no live context is left to start from; onEvent then gets two nulls.
     */
    fun onCancel(request: RouterRequest?)

    fun onError(errorResult: RouterErrorResult)

    fun onEvent(result: RouterResult?, errorResult: RouterErrorResult?)
}

package com.zendemex.library.router.impl

/**
 * Sees every route before it opens: proceed with the (maybe rewritten) request, or end it through
 * the chain's callback.
 */
interface RouterInterceptor {

    /**
     * Must end with either chain.proceed or a callback call. Doing neither leaves the route
     * pending and the caller's callback never called.
     */
    fun intercept(chain: Chain)

    interface Chain {
        fun request(): RouterRequest

        fun proceed(request: RouterRequest)

        fun callback(): ChainCallback
    }

    interface ChainCallback {
        fun onSuccess(result: RouterResult)

        fun onError(error: Throwable)
    }
}

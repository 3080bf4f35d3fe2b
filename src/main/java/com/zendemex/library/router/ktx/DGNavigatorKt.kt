/*
 * Kotlin extensions on DGNavigator.forward that replace the Callback interface with lambdas. Each
 * one builds an anonymous Callback and passes one or all of its four methods on to the given
 * lambdas, while methods with no lambda do nothing. The lambdas are crossinline because they are
 * called from inside that object, so they cannot return from the caller.
 */
package com.zendemex.library.router.ktx

import com.zendemex.library.router.impl.Callback
import com.zendemex.library.router.impl.DGNavigator
import com.zendemex.library.router.impl.RouterErrorResult
import com.zendemex.library.router.impl.RouterRequest
import com.zendemex.library.router.impl.RouterResult

/**
 * 提供一批forward的ktx扩展, 用以替代回调, 并提供默认参数
 */
inline fun DGNavigator.forward(
    crossinline onError: (RouterErrorResult) -> Unit = {},
    crossinline onCancel: (RouterRequest?) -> Unit = {},
    crossinline onSuccess: (RouterResult) -> Unit = {},
    crossinline onEvent: (RouterResult?, RouterErrorResult?) -> Unit = { _, _ -> }
) {
    // Inside each override the bare name resolves to the outer lambda parameter, since Kotlin
    // prefers local names over members, so the call is not recursive. Omitted arguments default to
    // empty lambdas, so forward(onSuccess = {...}) ignores cancel, error and event.
    return forward(object : Callback {
        override fun onSuccess(result: RouterResult) {
            onSuccess(result)
        }

        override fun onCancel(request: RouterRequest?) {
            onCancel(request)
        }

        override fun onError(errorResult: RouterErrorResult) {
            onError(errorResult)
        }

        override fun onEvent(result: RouterResult?, errorResult: RouterErrorResult?) {
            onEvent(result, errorResult)
        }
    })
}

/**
 * Only success reaches the action; cancel, error and event are dropped.
 */
inline fun DGNavigator.forwardOnSuccess(crossinline action: (RouterResult) -> Unit) {
    return forward(object : Callback {
        override fun onSuccess(result: RouterResult) {
            action(result)
        }

        override fun onCancel(request: RouterRequest?) {
        }

        override fun onError(errorResult: RouterErrorResult) {
        }

        override fun onEvent(result: RouterResult?, errorResult: RouterErrorResult?) {
        }
    })
}

/**
 * Only cancel reaches the action, with a request that may be null.
 */
inline fun DGNavigator.forwardOnCancel(crossinline action: (RouterRequest?) -> Unit) {
    return forward(object : Callback {
        override fun onSuccess(result: RouterResult) {
        }

        override fun onCancel(request: RouterRequest?) {
            action(request)
        }

        override fun onError(errorResult: RouterErrorResult) {
        }

        override fun onEvent(result: RouterResult?, errorResult: RouterErrorResult?) {
        }
    })
}

/**
 * Only the error result reaches the action.
 */
inline fun DGNavigator.forwardOnError(crossinline action: (RouterErrorResult) -> Unit) {
    return forward(object : Callback {
        override fun onSuccess(result: RouterResult) {
        }

        override fun onCancel(request: RouterRequest?) {
        }

        override fun onError(errorResult: RouterErrorResult) {
            action(errorResult)
        }

        override fun onEvent(result: RouterResult?, errorResult: RouterErrorResult?) {
        }
    })
}

/**
 * Only onEvent reaches the action, where either result may be null.
 */
inline fun DGNavigator.forwardOnEvent(crossinline action: (RouterResult?, RouterErrorResult?) -> Unit) {
    return forward(object : Callback {
        override fun onSuccess(result: RouterResult) {
        }

        override fun onCancel(request: RouterRequest?) {
        }

        override fun onError(errorResult: RouterErrorResult) {
        }

        override fun onEvent(result: RouterResult?, errorResult: RouterErrorResult?) {
            action(result, errorResult)
        }
    })
}

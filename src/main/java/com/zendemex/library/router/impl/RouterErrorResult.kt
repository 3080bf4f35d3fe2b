package com.zendemex.library.router.impl

/**
 * A route that failed, with the reason.
 */
class RouterErrorResult(val error: Throwable, val originalRequest: RouterRequest? = null)

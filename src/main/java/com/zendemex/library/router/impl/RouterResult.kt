package com.zendemex.library.router.impl

/**
 * A route that was opened: the request as asked and as finally run after the interceptors.
 */
class RouterResult(val originalRequest: RouterRequest, val finalRequest: RouterRequest)

package com.zendemex.library.router.support

/**
 * Work run right after a route's activity has been started.
 */
fun interface Action {
    /**
     * Runs on the main thread. If it throws, the route is reported as an error although the
     * activity has started.
     */
    fun run()
}

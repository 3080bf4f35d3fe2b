package com.zendemex.library.router.annotation

/**
 * Marks an interceptor that runs for every route; a higher [priority] runs first.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class GlobalInterceptorAnno(val priority: Int = 0)

package com.zendemex.library.router.annotation

/**
 * Marks a page (Activity class) or an Intent factory method as the route `host/path`; the host is
 * the module name. The router finds routes through its fixed table (RouterTable).
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION)
annotation class RouterAnno(val path: String, val host: String = "")

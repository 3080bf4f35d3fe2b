package com.zendemex.library.router.annotation

import kotlin.reflect.KClass

/**
 * Marks the implementation of the service interfaces in [value]; DGServiceManager serves it.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class ServiceAnno(vararg val value: KClass<*>)

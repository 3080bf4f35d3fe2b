package com.zendemex.library.router.annotation

/**
 * Marks a module's application lifecycle provider, created by DGComponent.init.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class ModuleAppAnno

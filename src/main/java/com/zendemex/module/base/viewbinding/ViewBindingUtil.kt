/*
 * Walks up an object's class chain until a superclass's type arguments name a ViewBinding class,
 * then calls that class's static inflate by reflection. The two public entry points choose the
 * inflate overload: the inflater alone, or the inflater with a parent and an attach flag.
 */
package com.zendemex.module.base.viewbinding

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import java.lang.reflect.ParameterizedType

/**
 * Creates the ViewBinding named by the generic superclass of a page (BaseBindingActivity<XxxBinding>)
 * through the binding's own static inflate method.
 */
object ViewBindingUtil {

    @JvmStatic
    fun <VB : ViewBinding> inflateWithGeneric(owner: Any, inflater: LayoutInflater): VB =
        invoke(owner, arrayOf(LayoutInflater::class.java), arrayOf(inflater))

    @JvmStatic
    fun <VB : ViewBinding> inflateWithGeneric(
        owner: Any, inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean
    ): VB = invoke(
        owner,
        arrayOf(LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.javaPrimitiveType!!),
        arrayOf(inflater, parent, attachToParent)
    )

    @Suppress("UNCHECKED_CAST")
    private fun <VB : ViewBinding> invoke(owner: Any, types: Array<Class<*>>, args: Array<Any?>): VB {
        var type: Class<*>? = owner.javaClass
        while (type != null) {
            val superType = type.genericSuperclass
            if (superType is ParameterizedType) {
                for (arg in superType.actualTypeArguments) {
                    // Only a plainly named class counts; a generic type or a type variable is not
                    // a Class and is skipped, so the search moves to the next superclass. The
                    // first match on the nearest parameterised superclass wins.
                    if (arg is Class<*> && ViewBinding::class.java.isAssignableFrom(arg)) {
                        // inflate is static, so the receiver is null.
                        return arg.getMethod("inflate", *types).invoke(null, *args) as VB
                    }
                }
            }
            type = type.superclass
        }
        throw IllegalArgumentException("no ViewBinding type argument on " + owner.javaClass.name)
    }
}

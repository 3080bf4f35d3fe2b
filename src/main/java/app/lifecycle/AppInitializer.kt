/*
 * Contract for components that set themselves up from a Context.
 */
package app.lifecycle

import android.content.Context

/**
 * 目的：自定义组件初始化类
 */
interface AppInitializer {
    fun init(context: Context)
}

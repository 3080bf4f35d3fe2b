/*
 * Contract for log backends: leveled methods take a message with format arguments, error also
 * takes an optional Throwable, and json takes any object.
 */
package app.logging

/**
 * 目的：不同的日志打印适配器
 * 1. 一套默认
 * 2. 供开发使用
 */
interface LogPrinter {
    fun info(
        message: String,
        vararg args: Any?
    )

    fun warn(
        message: String,
        vararg args: Any?
    )

    fun error(
        t: Throwable?, message: String,
        vararg args: Any?
    )

    fun json(`object`: Any?)
    fun verbose(
        message: String,
        vararg args: Any?
    )

    fun debug(
        message: String,
        vararg args: Any?
    )
}

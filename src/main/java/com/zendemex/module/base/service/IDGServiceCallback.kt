/*
 * Generic callback with three outcomes: success with a value, failure with an optional code and
 * message, or cancel.
 */
package com.zendemex.module.base.service

/**
 * 服务提供的通用回调
 */
interface IDGServiceCallback<T> {

    fun success(result: T)

    fun fail(errorCode: Int?, errorMessage: String?)

    fun cancel()
}

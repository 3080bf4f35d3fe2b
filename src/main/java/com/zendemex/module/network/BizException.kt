/*
 * Wraps any failure into one sealed exception type that carries a numeric code, a message and the
 * original cause, so callers can handle errors by code.
 */
package com.zendemex.module.network

import java.io.IOException
import java.net.SocketTimeoutException
import retrofit2.HttpException

sealed class BizException(
    val errCode: Int,
    val errMessage: String,
    val realException: Throwable?
) : Exception(errMessage) {
    companion object {
        /**
         * A BizException passes through unchanged. SocketTimeoutException is tested before
         * IOException because it is a subclass of it, so a timeout keeps its own message.
         */
        fun generateException(e: Throwable?): BizException {
            return when (e) {
                is BizException -> e
                is SocketTimeoutException -> NetworkBadException("请求超时", e)
                is IOException, is HttpException -> NetworkBadException("请求失败", e)
                else -> UnknownException("未知错误", e)
            }
        }
    }
}

/*
 * Fallback error coded CODE_INNER (-1); its cause may be null.
 */
package com.zendemex.module.network

class UnknownException(errorMessage: String, e: Throwable?) : BizException(
    DGNetworkCode.CODE_INNER, errorMessage, e
)

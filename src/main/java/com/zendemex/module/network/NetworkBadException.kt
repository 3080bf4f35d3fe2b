/*
 * Network failure, always coded CODE_NETWORK (-2), with a non-null cause.
 */
package com.zendemex.module.network

class NetworkBadException(errorMessage: String, realException: Throwable) : BizException(
    DGNetworkCode.CODE_NETWORK, errorMessage, realException
)

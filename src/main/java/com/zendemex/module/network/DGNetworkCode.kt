/*
 * Integer result codes for requests: zero is success, NetworkBadException uses -2 and
 * UnknownException uses -1.
 */
package com.zendemex.module.network

/**
 * 网络状态码
 */
object DGNetworkCode {
    //成功
    const val SUCCESS = 0

    const val CODE_21002 = 21002

    const val CODE_21006 = 21006

    const val CODE_52004 = 52004

    //网络请求失败
    const val CODE_NETWORK = -2

    //未知错误
    const val CODE_INNER = -1
}

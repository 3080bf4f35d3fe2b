/*
 * Carries a bridge request result: the body data, a status code and optional headers.
 */
package com.zendemex.module.bridge.bean

class BridgeRequestResp(
    val data: Any?,
    val statusCode: Int,
    val header: Map<String, String?>? = null,
)

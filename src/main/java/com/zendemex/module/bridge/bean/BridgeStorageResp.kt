/*
 * Pairs a storage key with its returned data; both may be null.
 */
package com.zendemex.module.bridge.bean

class BridgeStorageResp(
    val key: String?,
    val data: Any?,
)

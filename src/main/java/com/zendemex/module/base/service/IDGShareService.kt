/*
 * Contract for sharing the file at a path, with a description, from a Context.
 */
package com.zendemex.module.base.service

import android.content.Context

interface IDGShareService {

    /**
     * 分享文件
     * @param filePath 文件路径
     */
    fun shareFile(activity: Context, filePath: String, desc: String)
}

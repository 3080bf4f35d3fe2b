/*
 * Media contract that converts between custom scheme paths, plain file paths and system Uris,
 * resolves the agreed media and cache folders, takes screenshots and doodles on images. The path
 * converters take and return nullable strings. doodleImage reports its result through
 * IDGServiceCallback instead of returning it.
 */
package com.zendemex.module.base.service

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import com.zendemex.library.router.support.AutoInitializer
import com.zendemex.module.model.bridge.MediaFileInfoBean
import java.io.File

interface IDGMediaService : AutoInitializer {


    /**
     * 约定的一些url路径获取
     */
    fun mediaDirs(): Map<String, String>

    /**
     * Scheme路径转文件路径
     */
    fun toFilePath(schemeFilePath: String?): String?

    /**
     * 文件路径转SchemePath路径
     */
    fun toSchemePath(filePath: String?): String?

    /**
     * 文件路径转SchemePath路径
     */
    fun toSchemePath(file: File): String?

    /**
     * file转Uri
     */
    fun toSystemUri(file: File): Uri?

    /**
     * 是否是自定义路径
     */
    fun isCustomScheme(filePath: String?): Boolean

    /**
     * Callers that leave out the suffix get "jpg", so generateCacheImagePath() and
     * generateCacheImagePath("jpg") are the same call.
     */
    fun generateCacheImagePath(suffix: String = "jpg"): String

    /**
     * 获取约定的媒体文件夹路径
     */
    fun fileDir(fileName: String): String

    /**
     * 获取约定的缓存文件夹路径
     */
    fun cacheDir(fileName: String): String

    /**
     * 获取截屏图片
     */
    fun screenShot(context: Context): Bitmap?


    /**
     * 涂鸦
     */
    fun doodleImage(context: Context, path: String, callback: IDGServiceCallback<MediaFileInfoBean>)
}

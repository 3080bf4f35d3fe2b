package com.zendemex.module.media.service

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import androidx.core.content.FileProvider
import app.lib.common.util.DirUtils
import app.lib.common.util.FileUtils
import com.blankj.utilcode.util.ImageUtils
import com.zendemex.library.media.model.entity.EditResult
import app.logging.Logger
import app.bridge2.ResultCode
import app.media.MediaHelper
import app.media.MediaPicker
import doodle.ImageEditorFactory
import com.zendemex.library.base.FrameworkFacade
import com.zendemex.library.router.annotation.ServiceAnno
import com.zendemex.module.base.service.IDGMediaService
import com.zendemex.module.base.service.IDGServiceCallback
import com.zendemex.module.model.bridge.MediaFileInfoBean as MediaImageInfoBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File
import java.util.concurrent.ConcurrentHashMap

@ServiceAnno(IDGMediaService::class)
class MediaServiceImpl : IDGMediaService {

    // init fills it on an IO coroutine while callers read it: a concurrent map
    private val mMediaDirMap = ConcurrentHashMap<String, String>()

    // 外部存储可用时使用外部缓存目录，否则使用内部缓存目录
    private val mCacheDirPath by lazy {
        // If storage is mounted but externalCacheDir is null, the elvis falls back to the internal
        // cacheDir, so this path is never null.
        val mounted = Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
        val context = FrameworkFacade.environment.app
        (if (mounted) context.externalCacheDir?.absolutePath else null) ?: context.cacheDir.absolutePath
    }
    /**
     * Map keys take the form of this name, a separator, then the type, and they become the visible
     * part of scheme paths.
     */
    private val mCacheDirName by lazy { FileUtils.getDirName(mCacheDirPath) }

    // 外部存储可用时使用外部 files 目录，否则使用内部 files 目录
    private val mFilesDirPath by lazy {
        val mounted = Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
        val context = FrameworkFacade.environment.app
        (if (mounted) context.getExternalFilesDir(null)?.absolutePath else null) ?: context.filesDir.absolutePath
    }
    private val mFilesDirName by lazy { FileUtils.getDirName(mFilesDirPath) }

    /**
     * IDGMediaService 服务初始化
     */
    override fun init(context: Context) {
        Logger.info("MediaService----->path: init ")
        // init returns at once; callers that read the map before this coroutine ends may see only
        // some entries.
        GlobalScope.launch(Dispatchers.IO) {
            Logger.info("MediaServiceImpl  cacheDir:$mCacheDirName fileDir:$mFilesDirName")
            listOf(Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_MOVIES,
                           Environment.DIRECTORY_DOCUMENTS, Environment.DIRECTORY_DOWNLOADS).forEach {
                val dirPath = mCacheDirPath + File.separator + it
                mMediaDirMap[mCacheDirName + File.separator + it] = dirPath
                // createNoMediaFile is called only for cache folders and only when mkdirs returns
                // true; the files folders below get no such call.
                if (FileUtils.mkdirs(dirPath)) {
                    DirUtils.createNoMediaFile(dirPath)
                }
            }

            listOf(Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_MOVIES,
                           Environment.DIRECTORY_DOCUMENTS, Environment.DIRECTORY_DOWNLOADS).forEach {
                val dirPath = mFilesDirPath + File.separator + it
                mMediaDirMap[mFilesDirName + File.separator + it] = dirPath
                FileUtils.mkdirs(dirPath)
            }
        }
    }

    /**
     * 根据文件类型获取媒体文件目录路径
     *
     * @param type DIRECTORY_PICTURES DIRECTORY_MOVIES ......
     */
    override fun cacheDir(type: String): String {
        // On a miss the path is built, stored and created; it is returned even if mkdirs fails.
        // The type is used verbatim, so any string adds a new entry.
        val key = mCacheDirName + File.separator + type
        var cacheDir: String? = mMediaDirMap[key]
        if (cacheDir.isNullOrEmpty()) {
            cacheDir = "$mCacheDirPath${File.separator}$type"
            mMediaDirMap[key] = cacheDir
            FileUtils.mkdirs(cacheDir)
        }
        return cacheDir
    }

    /**
     * 涂鸦功能
     */
    override fun doodleImage(context: Context, filePath: String,
                             callback: IDGServiceCallback<MediaImageInfoBean>) {
        // Saving into the mapped pictures cache folder is what lets onSaved convert the result
        // with toSchemePath.
        MediaPicker.createImageEditor(context)
            .setSavePath(cacheDir(Environment.DIRECTORY_PICTURES))
            .setImagePath(filePath)
            .launch(object : ImageEditorFactory.DoodleListener {
                override fun onCancel() {
                    callback.cancel()
                }

                override fun onSaved(mediaFile: EditResult) {
                    // This is null if the saved path lies under no mapped directory, and it is
                    // passed on as is.
                    val scheme = toSchemePath(mediaFile.path)
                    val info = MediaImageInfoBean()
                    info.schemeFilePath = scheme
                    info.filePath = mediaFile.path
                    info.width = mediaFile.width
                    info.height = mediaFile.height
                    info.size = mediaFile.size
                    callback.success(info)
                }

                override fun onError(message: String?) {
                    // Every editor error is reported with INNER_ERROR, and the message may be
                    // null.
                    callback.fail(ResultCode.INNER_ERROR.errCode, message)
                }
            })
    }

    /**
     * 根据文件类型获取文件目录路径
     */
    override fun fileDir(type: String): String {
        val key = mFilesDirName + File.separator + type
        var filesDir: String? = mMediaDirMap[key]
        if (filesDir.isNullOrEmpty()) {
            filesDir = "$mFilesDirPath${File.separator}$type"
            mMediaDirMap[key] = filesDir
            FileUtils.mkdirs(filesDir)
        }
        return filesDir
    }

    /**
     * 获取所有的文件路径列表
     * key: <前缀，文件路径>
     */
    override fun mediaDirs(): Map<String, String> = mMediaDirMap

    /**
     * 截屏功能
     */
    override fun screenShot(context: Context): Bitmap? {
        // Only an Activity has a window to draw; any exception while drawing the view is swallowed
        // and yields null.
        if (context !is Activity) {
            return null
        }
        try {
            return ImageUtils.view2Bitmap(context.window.decorView)
        } catch (e: Exception) {
        }
        return null
    }

    override fun generateCacheImagePath(type: String): String = MediaHelper.createImageFileName(type)

    /**
     * 文件uri能否解析
     */
    override fun isCustomScheme(uri: String?) = uri?.startsWith(LOCAL_SCHEME) == true

    /**
     * yytxfile:// 路径转换为文件路径
     */
    override fun toFilePath(schemePath: String?): String? {
        if (schemePath != null && schemePath.startsWith(LOCAL_SCHEME)) {
            val relativePath = schemePath.substring(LOCAL_SCHEME.length)
            for (mediaDir in mMediaDirMap) {
                if (relativePath.startsWith(mediaDir.key)) {
                    val filePath = mediaDir.value + relativePath.substring(mediaDir.key.length)
                    // A path such as K/../../x that escapes after canonicalisation returns null at
                    // once, without trying other entries.
                    return if (isInsideDir(filePath, mediaDir.value)) filePath else null
                }
            }
        }
        return null
    }

    private fun isInsideDir(path: String, dirPath: String): Boolean {
        return try {
            val dir = File(dirPath).canonicalPath
            val target = File(path).canonicalPath
            // canonicalPath resolves ".." and links. Appending the separator stops /a/bc counting
            // as inside /a/b, while the directory itself counts. An IO error gives false.
            target == dir || target.startsWith(dir + File.separator)
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 文件路径转换为 yytxfile:// 路径
     */
    override fun toSchemePath(filePath: String?): String? = FileUtils.toFile(filePath)?.let { toSchemePath(it) }


    /**
     * 文件转换为 yytxfile:// 路径
     */
    override fun toSchemePath(file: File): String? {
        var filePath = FileUtils.getPath(file)
        if (filePath.endsWith(File.separator)) filePath = filePath.substring(0, filePath.length - 1)
        for (mediaDir in mMediaDirMap) {
            if (filePath.startsWith(mediaDir.value)) {
                return LOCAL_SCHEME + mediaDir.key + file.absolutePath.substring(mediaDir.value.length)
            }
        }
        return null
    }

    /**
     * file path to uri
     */
    override fun toSystemUri(file: File): Uri? {
        // A missing file yields null, so no URI is handed out for absent content.
        if (!FileUtils.exists(file)) {
            return null
        }
        var imageUri: Uri
        // From API 24, getUriForFile needs a provider registered under packageName plus
        // FILE_PROVIDER_SUFFIX whose paths cover the file, otherwise it throws
        // IllegalArgumentException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(FrameworkFacade.environment.app,
                    FrameworkFacade.environment.app.packageName + FILE_PROVIDER_SUFFIX, file)
        } else {
            imageUri = Uri.fromFile(file)
        }

        return imageUri
    }

    companion object {

        /**
         * toFilePath strips this prefix by its length, and isCustomScheme tests for it alone.
         */
        const val LOCAL_SCHEME = "yytxfile://"

        //fileprovider authority suffix
        const val FILE_PROVIDER_SUFFIX = ".provider"
    }
}

/*
 * Lets the user pick one file through the system content picker and copies it into the media
 * service's documents cache directory, reporting success, cancel or error through a
 * ResultCallback. show() adds a headless fragment under the tag chooseFile, and onCreate then
 * launches the picker. The result lambda reads the Uri, writes the stream on an IO coroutine and
 * posts the outcome on the main thread. The callback is kept both in a field and in a ViewModel,
 * so it survives recreation of the screen. Once a result arrives, the fragment removes itself.
 */
package app.filechooser

import android.content.ActivityNotFoundException
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import androidx.activity.result.contract.ActivityResultContracts
import androidx.documentfile.provider.DocumentFile
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.lifecycle.BaseFragment
import app.media.ResultCallback
import com.zendemex.library.router.impl.service.DGServiceManager
import com.zendemex.module.base.service.IDGMediaService
import com.blankj.utilcode.util.FileIOUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 通过系统文件选择器选取文件，并复制到缓存目录
 */
class FileChooserFragment : BaseFragment() {
    companion object {
        fun show(
            activity: FragmentActivity, mediaType: String?, listener: ResultCallback<File>
        ) {
            // Using the same tag as add() keeps at most one chooser in the activity; a second call
            // drops the first fragment without notifying its listener.
            val existFragment =
                activity.supportFragmentManager.findFragmentByTag("chooseFile")
            val transaction = activity.supportFragmentManager.beginTransaction()

            //删除旧的fragment
            if (existFragment != null) {
                transaction.remove(existFragment)
            }

            val fragment = FileChooserFragment()
            fragment.arguments = Bundle().apply { putString("mediaType", mediaType) }
            fragment.callback = listener
            //添加到activity
            transaction.add(fragment, "chooseFile").commit()
        }
    }

    private var callback: ResultCallback<File>? = null

    /**
     * 文件选择器
     */
    private val pickFileLauncher =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
            if (uri == null) {
                //取消
                callback?.onCancel()
            } else {
                val inputStream = activity?.contentResolver?.openInputStream(uri)
                // Only the last path segment of the display name is kept, and . or .. are refused,
                // so the copy lands directly in the cache directory; a name of a/b.txt becomes
                // b.txt.
                val filename =
                    DocumentFile.fromSingleUri(requireContext(), uri)?.name
                        ?.let { File(it).name }
                        ?.takeIf { it != "." && it != ".." }
                // Either failure reports an error and still falls through to remove the fragment.
                if (inputStream == null || filename.isNullOrEmpty()) {
                    callback?.onError(msg = "无法读取所选文件")
                } else {
                    // kept here: the fragment is removed below and its onDestroy clears the field
                    val listener = callback
                    // This coroutine is not tied to the fragment's lifecycle, so the copy goes on
                    // after the fragment is removed below.
                    GlobalScope.launch(Dispatchers.IO) {
                        val mediaService =
                            DGServiceManager.requiredGet(IDGMediaService::class.java)
                        val path =
                            mediaService.cacheDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + filename
                        val saveSuccess = FileIOUtils.writeFileFromIS(path, inputStream)
                        // The outcome is posted back to the main thread before the listener is
                        // called.
                        GlobalScope.launch(Dispatchers.Main) {
                            if (saveSuccess) {
                                listener?.onSuccess(File(path))
                            } else {
                                listener?.onError(msg = "获取文件失败")
                            }
                        }
                    }
                }
            }
            // Runs for cancel, error and a started copy alike, so the fragment never outlives one
            // pick; its onDestroy then clears callback.
            activity?.supportFragmentManager?.beginTransaction()?.remove(this)?.commit()
        }

    /**
     * 打开系统的文件选择器
     */
    private fun launchPicker() {
        try {
            // Read from the arguments set in show(), which are kept across recreation.
            val mediaType = arguments?.getString("mediaType")
            pickFileLauncher.launch(if (mediaType.isNullOrEmpty()) "*/*" else mediaType)
        } catch (e: ActivityNotFoundException) {
            // Without an app that handles the request, no result ever arrives, so the error is
            // reported here; the fragment is not removed on this path.
            callback?.onError(msg = "未找到文件管理器: ${e.message}")
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is kept in a ViewModel: a screen recreated while the picker is open gets it
        // back for the picker's result and does not open the picker again.
        val holder = ViewModelProvider(this)[CallbackHolder::class.java]
        // A null saved state means a fresh fragment from show(), whose field holds the listener.
        // After recreation the field is null, so the ViewModel copy is restored instead and the
        // picker is not launched a second time.
        if (savedInstanceState == null) {
            holder.callback = callback
            launchPicker()
        } else {
            callback = holder.callback
        }
    }

    /**
     * Scoped to this fragment through ViewModelProvider(this), so it lasts across configuration
     * changes.
     */
    class CallbackHolder : ViewModel() {
        var callback: ResultCallback<File>? = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending copies are unaffected because they use the local listener taken before removal.
        callback = null
    }
}

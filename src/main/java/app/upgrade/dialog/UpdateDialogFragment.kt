/*
 * Builds the upgrade prompt as a platform AlertDialog whose text and mode come from setters called
 * before it is shown. showDialog shows the fragment the first time. When the fragment is already
 * added, it rewrites the title and message of the live dialog instead. The update button's click
 * handler is replaced after the dialog appears, so the listener runs first and closing depends on
 * the forced flag.
 */
package app.upgrade.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * Offers the new version: app name, title, changelog and an update button. A forced upgrade has
 * no way to close the dialog; the update button leaves it open.
 */
class UpdateDialogFragment : DialogFragment() {

    private var appName: String? = null
    private var title: String? = null
    private var changelog: String? = null
    private var forceUpgrade = false
    private var onUpdateClickListener: View.OnClickListener? = null

    fun setAppName(appName: String?) {
        this.appName = appName
    }

    fun setTitle(title: String?) {
        this.title = title
    }

    fun setChangelog(changelog: String?) {
        this.changelog = changelog
    }

    fun setForceUpgrade(forceUpgrade: Boolean) {
        this.forceUpgrade = forceUpgrade
    }

    fun setOnUpdateClickListener(listener: View.OnClickListener) {
        onUpdateClickListener = listener
    }

    fun showDialog(manager: FragmentManager, tag: String) {
        // An added fragment is not shown again; only the live dialog's title and message are
        // refreshed.
        if (isAdded) {
            dialog?.setTitle(title ?: appName)
            (dialog as? AlertDialog)?.setMessage(changelog)
            return
        }
        show(manager, tag)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The fragment's cancelable flag covers the back key; setCanceledOnTouchOutside below
        // covers taps outside the dialog.
        isCancelable = !forceUpgrade
        val builder = AlertDialog.Builder(requireContext())
            .setTitle(title ?: appName)
            .setMessage(changelog)
            .setPositiveButton("立即更新", null)
        if (!forceUpgrade) {
            builder.setNegativeButton("以后再说", null)
        }
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(!forceUpgrade)
        dialog.setOnShowListener {
            // Buttons exist only once the dialog is shown, and replacing their click listener
            // removes the automatic dismiss.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { view ->
                onUpdateClickListener?.onClick(view)
                if (!forceUpgrade) {
                    dismiss()
                }
            }
        }
        return dialog
    }
}

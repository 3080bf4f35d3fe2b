package app.lifecycle

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

/**
 * Fragment基类，持有所依附的Activity
 */
open class BaseFragment : Fragment() {
    lateinit var mActivity: AppCompatActivity
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host is not a AppCompatActivity; mActivity must not be read
        // before onAttach.
        mActivity = context as AppCompatActivity
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Defaults to false; subclasses override it to return their own result.
     */
    open fun onBackPressed(): Boolean {
        return false
    }
}

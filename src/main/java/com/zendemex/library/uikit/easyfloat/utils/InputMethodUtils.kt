package com.zendemex.library.uikit.easyfloat.utils

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.KeyboardUtils

/**
 * Input method helpers for float windows.
 */
object InputMethodUtils {

    /**
     * Closes the soft keyboard that the float window [tag] opened over the top activity.
     */
    @JvmStatic
    fun closedInputMethod(tag: String?) {
        // Nothing happens when no activity is on top.
        ActivityUtils.getTopActivity()?.let { KeyboardUtils.hideSoftInput(it) }
    }
}

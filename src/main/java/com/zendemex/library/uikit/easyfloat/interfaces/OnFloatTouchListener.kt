package com.zendemex.library.uikit.easyfloat.interfaces

import android.view.MotionEvent

/**
 * Receives every touch event of a float window before its children.
 */
interface OnFloatTouchListener {
    /**
     * Returns nothing, so the listener only observes the event and cannot consume it.
     */
    fun onTouch(event: MotionEvent)
}

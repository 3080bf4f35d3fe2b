/*
 * Serves as the root FrameLayout of a float window and keeps its FloatConfig for its whole life.
 * Every touch it sees, whether intercepted or not, goes to touchListener, and config.isDrag
 * decides whether the layout takes the gesture itself. layoutListener is told once, after the
 * first layout pass. On detach, dismissal is reported through both callback fields of the config.
 */
package com.zendemex.library.uikit.easyfloat.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.widget.FrameLayout

import com.zendemex.library.uikit.easyfloat.data.FloatConfig
import com.zendemex.library.uikit.easyfloat.interfaces.FloatCallbacks
import com.zendemex.library.uikit.easyfloat.interfaces.OnFloatCallbacks
import com.zendemex.library.uikit.easyfloat.interfaces.OnFloatTouchListener
import com.zendemex.library.uikit.easyfloat.utils.InputMethodUtils

/**
 * Description: 浮窗的父布局
 */
@SuppressLint("ViewConstructor")
internal class ParentFrameLayout constructor(
    context: Context, private val config: FloatConfig,
    attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var isCreated = false
    var layoutListener: OnLayoutListener? = null
    var touchListener: OnFloatTouchListener? = null

    override fun dispatchKeyEventPreIme(event: KeyEvent?): Boolean {
        // This runs before the input method sees the key, so a back press on ACTION_DOWN closes
        // the keyboard for this float's tag; the event still goes on to super.
        if (config.hasEditText && event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_BACK) {
            InputMethodUtils.closedInputMethod(config.floatTag)
        }
        return super.dispatchKeyEventPreIme(event)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Both callback styles are notified, so listeners set either way hear of the dismissal.
        config.callbacks?.dismiss()
        config.floatCallbacks?.builder?.dismiss?.invoke()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        ev?.let { touchListener?.onTouch(it) }
        // Returning true while dragging stops child views from getting the gesture and sends it to
        // onTouchEvent below instead.
        return config.isDrag || super.onInterceptTouchEvent(ev)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // isCreated is never reset, so later layouts, even after re-attaching, do not call
        // onLayout again.
        if (!isCreated) {
            isCreated = true
            layoutListener?.onLayout()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        ev?.let { touchListener?.onTouch(it) }
        return config.isDrag || super.onTouchEvent(ev)
    }

    interface OnLayoutListener {
        fun onLayout()
    }

}

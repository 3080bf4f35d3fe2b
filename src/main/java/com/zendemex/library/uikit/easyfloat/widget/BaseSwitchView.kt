/*
 * Declares an abstract RelativeLayout whose subclasses must accept a nullable MotionEvent and an
 * optional OnTouchRangeListener through setTouchRangeListener; @JvmOverloads gives Java callers
 * the shorter constructors.
 */
package com.zendemex.library.uikit.easyfloat.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.RelativeLayout

import com.zendemex.library.uikit.easyfloat.interfaces.OnTouchRangeListener

/**
 * Description: 页面内交互事件变更的子类视图
 */
abstract class BaseSwitchView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    abstract fun setTouchRangeListener(event: MotionEvent?, callback: OnTouchRangeListener? = null)

}

package com.zendemex.library.uikit.easyfloat.data

import com.zendemex.library.uikit.easyfloat.interfaces.FloatCallbacks
import com.zendemex.library.uikit.easyfloat.interfaces.OnFloatCallbacks

/**
 * Settings of one float window: its tag, whether it can be dragged, whether it holds an input
 * field, and the callbacks told when it goes away.
 */
data class FloatConfig(
    var floatTag: String? = null,
    var isDrag: Boolean = false,
    var hasEditText: Boolean = false,
    var callbacks: OnFloatCallbacks? = null,
    var floatCallbacks: FloatCallbacks? = null
)

/*
 * Single-method callback handed a View; each implementation decides what to do with it.
 */
package com.zendemex.library.uikit.easyfloat.interfaces;

import android.view.View;

public interface OnInvokeView {
    void invoke(View view);
}

/*
 * Single-method callback that takes a Context and returns a height as an int.
 */
package com.zendemex.library.uikit.easyfloat.interfaces;

import android.content.Context;

public interface OnDisplayHeight {
    int getDisplayRealHeight(Context context);
}

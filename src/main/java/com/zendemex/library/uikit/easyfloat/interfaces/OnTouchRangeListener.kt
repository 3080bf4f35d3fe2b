package com.zendemex.library.uikit.easyfloat.interfaces

/**
 * Listener handed to a switch view while a touch moves over its range.
 */
interface OnTouchRangeListener

/*
 * Lists the doodle view's drawing tools as constants of the Pen type.
 */
package com.zendemex.library.media.doodle;

import com.zendemex.library.media.doodle.core.Pen;

public enum PenType implements Pen {
    BRUSH, TEXT, ERASER, BITMAP, COPY, MOSAIC
}

package com.zendemex.library.media.doodle.core;

import android.graphics.Bitmap;

/** The doodle surface as its callbacks see it. */
public interface Doodle {

    /**
     * In DoodleView this is the source image without steps; save draws them onto a separate copy.
     */
    Bitmap getBitmap();

    float getSize();

    Pen getPen();

    PenColor getColor();
}

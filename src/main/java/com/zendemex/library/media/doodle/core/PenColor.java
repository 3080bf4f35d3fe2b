package com.zendemex.library.media.doodle.core;

import android.graphics.Paint;

/** How a pen colours its paint. */
public interface PenColor {

    void config(Paint paint);

    /**
     * DoodleView gives each new step its own copy, so steps already drawn are not tied to the
     * pen's current colour.
     */
    PenColor copy();
}

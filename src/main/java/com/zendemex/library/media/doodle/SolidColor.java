/*
 * A pen colour of one fixed ARGB value, which it sets on a paint.
 */
package com.zendemex.library.media.doodle;

import android.graphics.Paint;

import com.zendemex.library.media.doodle.core.PenColor;

public class SolidColor implements PenColor {

    private final int argb;

    public SolidColor(int argb) {
        this.argb = argb;
    }

    public int getArgb() {
        return argb;
    }

    @Override
    public void config(Paint paint) {
        paint.setColor(argb);
    }

    @Override
    public PenColor copy() {
        return new SolidColor(argb);
    }
}

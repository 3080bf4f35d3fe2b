package com.zendemex.library.media.doodle;

import android.graphics.Bitmap;

import com.zendemex.library.media.doodle.core.Doodle;

/**
 * Implemented by the user of DoodleView; the Runnable passed to onSave redraws the view.
 */
public interface DoodleCallback {

    /** The view has its size; unit size and default size are known from here on. */
    void onReady(Doodle doodle);

    /** The image with every step drawn in, at the image's own size. */
    void onSave(Doodle doodle, Bitmap bitmap, Runnable callback);
}

package app.video.compose.filter;

import android.graphics.Canvas;

/**
 * A filter that draws onto each frame through a Canvas of the frame's size.
 */
public abstract class GlOverlayFilter {

    /**
     * Runs once per frame, so its cost grows with video length.
     */
    public abstract void drawCanvas(Canvas canvas);
}

package app.core.base.media.watermark;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.List;

import app.base.watermark.model.WatermarkImage;
import watermark.WatermarkOverlay;

/**
 * Watermark images, drawn onto a copy of the background bitmap when one is given.
 */
public class Watermark {

    private final Bitmap background;
    private final List<WatermarkImage> images;
    /**
     * Drawn on first call and cached, so later calls return the same bitmap.
     */
    private Bitmap output;

    Watermark(Bitmap background, List<WatermarkImage> images) {
        this.background = background;
        this.images = images;
    }

    public List<WatermarkImage> getImages() {
        return images;
    }

    /** The background with every watermark image drawn where its position says. */
    public Bitmap getBitmap() {
        // Without a background there is nothing to draw on, and the result stays null.
        if (output == null && background != null) {
            // A mutable ARGB_8888 copy keeps the background untouched and lets a Canvas draw on
            // it.
            output = background.copy(Bitmap.Config.ARGB_8888, true);
            new WatermarkOverlay(images).drawCanvas(new Canvas(output));
        }
        return output;
    }
}

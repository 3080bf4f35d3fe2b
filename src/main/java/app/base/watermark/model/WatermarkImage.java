package app.base.watermark.model;

import android.graphics.Bitmap;

/**
 * One watermark image with its position; designSize is the short edge the offsets were designed
 * for (0 keeps the image at its own size).
 */
public class WatermarkImage {

    private final Bitmap bitmap;
    /**
     * Each image owns its position; the builders change it in place and return this for chaining.
     */
    private final WatermarkPosition position = new WatermarkPosition();
    /**
     * Stays 0, which keeps the image at its own size, until designSize is called.
     */
    private float referenceSize;

    public WatermarkImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public WatermarkImage position(int alignment) {
        position.setAlignment(alignment);
        return this;
    }

    public WatermarkImage x(int offsetX) {
        position.setOffsetX(offsetX);
        return this;
    }

    public WatermarkImage y(int offsetY) {
        position.setOffsetY(offsetY);
        return this;
    }

    public WatermarkImage designSize(float size) {
        referenceSize = size;
        return this;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public float getReferenceSize() {
        return referenceSize;
    }

    /**
     * The live position, so changes made through it apply to this image.
     */
    public WatermarkPosition getPosition() {
        return position;
    }
}

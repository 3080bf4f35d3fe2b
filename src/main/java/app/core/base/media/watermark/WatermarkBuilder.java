/*
 * Collects watermark images and an optional background bitmap, then hands both to a new Watermark
 * on build. The builder's own list is passed on directly, so images loaded after build also appear
 * in a Watermark that was already built.
 */
package app.core.base.media.watermark;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import app.base.watermark.model.WatermarkImage;

public class WatermarkBuilder {

    private final Bitmap background;
    private final List<WatermarkImage> images = new ArrayList<>();

    private WatermarkBuilder(Bitmap background) {
        this.background = background;
    }

    /**
     * Without a background, the built Watermark's getBitmap returns null.
     */
    public static WatermarkBuilder create(Context context) {
        return new WatermarkBuilder(null);
    }

    public static WatermarkBuilder create(Context context, Bitmap background) {
        return new WatermarkBuilder(background);
    }

    public WatermarkBuilder loadWatermarkImages(List<WatermarkImage> list) {
        // A null list is ignored rather than failing.
        if (list != null) {
            images.addAll(list);
        }
        return this;
    }

    public Watermark build() {
        return new Watermark(background, images);
    }

    /**
     * Same as build, so each call creates a new Watermark.
     */
    public Watermark getWatermark() {
        return build();
    }
}

/*
 * Draws a list of watermark bitmaps onto the canvas that GlOverlayFilter supplies through
 * drawCanvas. Each image with a live bitmap is scaled so its reference resolution maps onto the
 * canvas's shorter side. Its offsets are scaled by the same factor. The image is then placed by
 * its alignment code, measured inward from the chosen edges or from the centre.
 */
package watermark;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.base.watermark.model.WatermarkImage;
import app.base.watermark.model.WatermarkPosition;
import app.video.compose.filter.GlOverlayFilter;

import com.blankj.utilcode.util.ImageUtils;

import java.util.List;

public class WatermarkOverlay extends GlOverlayFilter {

    /**
     * A null or empty list draws nothing.
     */
    public List<WatermarkImage> images;

    public WatermarkOverlay(List<WatermarkImage> images) {
        super();
        this.images = images;
    }

    @Override
    public void drawCanvas(Canvas canvas) {
        if (images == null || images.isEmpty()) {
            return;
        }

        for (WatermarkImage image : images) {
            drawWatermark(canvas, image);
        }
    }

    public final void drawWatermark(Canvas canvas, WatermarkImage image) {
        Bitmap bitmap = image.getBitmap();
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        final int canvasWidth = canvas.getWidth();
        final int canvasHeight = canvas.getHeight();

        float scale = 1.0F;
        // A reference size of 0 leaves the bitmap and its offsets unscaled.
        if (image.getReferenceSize() != 0.0F) {
            float imageWidth = bitmap.getWidth();
            // 参考分辨率
            float pw = image.getReferenceSize();
            // 实际分辨率
            int sw = Math.min(canvasWidth, canvasHeight);
            // The bitmap width cancels out, so scale equals shorter side divided by reference
            // size. For example, reference 720 on a 1920x1080 canvas gives 1080 / 720 = 1.5, so a
            // 200-pixel-wide bitmap is drawn 300 pixels wide.
            scale = imageWidth / pw * sw / imageWidth;
        }

        final WatermarkPosition position = image.getPosition();
        final Bitmap scaledBitmap = ImageUtils.scale(bitmap, scale, scale);

        // Offsets are given at the reference resolution, so they scale too. The int cast drops the
        // fractional part.
        int x = (int) (position.getOffsetX() * scale);
        int y = (int) (position.getOffsetY() * scale);

        // Codes 1 to 6 select the other placements. Any other value, including 0, keeps top-left.
        // For right and bottom alignments, the offset is measured inward from the far edge. For
        // example, with code 2, a 1920-wide canvas, a 300-wide bitmap and offset 30, x = 1920 -
        // 300 - 30 = 1590.
        switch (position.getAlignment()) {
            default:
                // 左上
                break;
            case 4:
                // 顶部居中
                x = x + (canvasWidth - scaledBitmap.getWidth()) / 2;
                break;
            case 1:
                // 右上
                x = canvasWidth - scaledBitmap.getWidth() - x;
                break;
            case 6:
                // 居中
                x = x + (canvasWidth - scaledBitmap.getWidth()) / 2;
                y = y + (canvasHeight - scaledBitmap.getHeight()) / 2;
                break;
            case 3:
                // 左下
                y = canvasHeight - scaledBitmap.getHeight() - y;
                break;
            case 5:
                // 底部居中
                x = x + (canvasWidth - scaledBitmap.getWidth()) / 2;
                y = canvasHeight - scaledBitmap.getHeight() - y;
                break;
            case 2:
                // 右下
                x = canvasWidth - scaledBitmap.getWidth() - x;
                y = canvasHeight - scaledBitmap.getHeight() - y;
                break;
        }

        // Drawn with a null Paint, so no extra alpha or filtering is applied.
        canvas.drawBitmap(scaledBitmap, x, y, null);
    }
}

/*
 * Concrete steps the doodle view records: a smoothed free-hand path, a shape spanning two points
 * that can be selected and moved, and a positioned line of text. Each step builds its paint
 * through the base class's newPaint, using the step's pen, color and size. Each draws in image
 * coordinates onto the layer canvas the view supplies. The selectable items report bounds for hit
 * testing and for the selection frame, and they move by shifting their stored points.
 */
package com.zendemex.library.media.doodle;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.zendemex.library.media.doodle.core.DoodleStep;
import com.zendemex.library.media.doodle.core.Pen;
import com.zendemex.library.media.doodle.core.PenColor;
import com.zendemex.library.media.doodle.core.SelectableItem;

/** The steps the doodle view draws, in image coordinates. */
final class DoodleItems {

    private DoodleItems() {
    }

    /** A free-hand stroke; with the eraser pen it clears the drawing layer under it. */
    static final class Stroke extends DoodleStep {
        final Path path = new Path();
        private float lastX;
        private float lastY;

        Stroke(Pen pen, PenColor color, float size, float x, float y) {
            super(pen, color, size);
            path.moveTo(x, y);
            // The zero-length segment gives a tap with no movement something to stroke.
            path.lineTo(x, y);
            lastX = x;
            lastY = y;
        }

        void lineTo(float x, float y) {
            // Each new point becomes the end of the next curve. The previous point is the control,
            // and the midpoint is the end. This rounds off corners: going from (0,0) to (10,0),
            // the curve ends at (5,0).
            path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            lastX = x;
            lastY = y;
        }

        @Override
        public void draw(Canvas canvas) {
            Paint paint = newPaint();
            if (getPen() == PenType.ERASER) {
                // CLEAR zeroes the layer's pixels under the stroke, making earlier drawing there
                // transparent.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            }
            canvas.drawPath(path, paint);
        }
    }

    /** Arrow, rectangle or circle from a start point to an end point. */
    static final class ShapeItem extends SelectableItem {
        final Shape shape;
        float startX, startY, endX, endY;

        ShapeItem(Pen pen, Shape shape, PenColor color, float size, float x, float y) {
            super(pen, color, size);
            this.shape = shape;
            // Start and end begin equal; the view moves only the end while the user drags.
            startX = endX = x;
            startY = endY = y;
        }

        @Override
        public RectF getBounds() {
            RectF r = new RectF(Math.min(startX, endX), Math.min(startY, endY),
                    Math.max(startX, endX), Math.max(startY, endY));
            // The bounds grow by half the stroke width on each side so that a thick outline lies
            // inside them; size 8 adds 4 to every side.
            r.inset(-getSize() / 2, -getSize() / 2);
            return r;
        }

        @Override
        public void translate(float dx, float dy) {
            startX += dx;
            endX += dx;
            startY += dy;
            endY += dy;
        }

        @Override
        public void draw(Canvas canvas) {
            Paint paint = newPaint();
            RectF r = new RectF(Math.min(startX, endX), Math.min(startY, endY),
                    Math.max(startX, endX), Math.max(startY, endY));
            if (shape == Shape.HOLLOW_RECT) {
                canvas.drawRect(r, paint);
            } else if (shape == Shape.HOLLOW_CIRCLE) {
                canvas.drawOval(r, paint);
            } else {
                // For a line from (0,0) to (10,0) at size 2, the angle is 0 and head is 8. The two
                // head strokes then end near (3.07, -4) and (3.07, 4).
                canvas.drawLine(startX, startY, endX, endY, paint);
                // the head: two strokes back from the end, 30 degrees either side of the line
                double angle = Math.atan2(endY - startY, endX - startX);
                float head = getSize() * 4;
                for (double side : new double[]{Math.PI / 6, -Math.PI / 6}) {
                    canvas.drawLine(endX, endY, (float) (endX - head * Math.cos(angle + side)),
                            (float) (endY - head * Math.sin(angle + side)), paint);
                }
            }
        }
    }

    /** A line of text whose top-left corner is at (x, y); its height follows the pen size. */
    static final class TextItem extends SelectableItem {
        final String text;
        float x, y;

        TextItem(PenColor color, float size, String text, float x, float y) {
            super(PenType.TEXT, color, size);
            this.text = text;
            this.x = x;
            this.y = y;
        }

        private Paint textPaint() {
            Paint paint = newPaint();
            paint.setStyle(Paint.Style.FILL);
            // The text height is four times the pen size, the same factor as the arrow head
            // length.
            paint.setTextSize(getSize() * 4);
            return paint;
        }

        @Override
        public RectF getBounds() {
            Paint paint = textPaint();
            // The text size serves as the line height, so the bounds start at the given top.
            return new RectF(x, y, x + paint.measureText(text), y + paint.getTextSize());
        }

        @Override
        public void translate(float dx, float dy) {
            x += dx;
            y += dy;
        }

        @Override
        public void draw(Canvas canvas) {
            Paint paint = textPaint();
            // ascent is negative, so subtracting it moves the baseline down and puts the top of
            // the text at y.
            canvas.drawText(text, x, y - paint.ascent(), paint);
        }
    }
}

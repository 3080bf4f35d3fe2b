/*
 * An abstract drawn step that keeps its pen, colour and stroke size. Subclasses draw it and can
 * build their paint with newPaint.
 */
package com.zendemex.library.media.doodle.core;

import android.graphics.Canvas;
import android.graphics.Paint;

/** One drawn step (stroke, shape or text) in image coordinates; undo and redo move whole steps. */
public abstract class DoodleStep {

    private final Pen pen;
    private PenColor color;
    private float size;

    protected DoodleStep(Pen pen, PenColor color, float size) {
        this.pen = pen;
        this.color = color;
        this.size = size;
    }

    public Pen getPen() {
        return pen;
    }

    public PenColor getColor() {
        return color;
    }

    public void setColor(PenColor color) {
        this.color = color;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    /**
     * Builds a fresh anti-aliased, round-capped stroke paint from the current size and colour on
     * each call, so later setSize or setColor changes show up. A null colour leaves the paint's
     * default colour.
     */
    protected Paint newPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(size);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        if (color != null) {
            color.config(paint);
        }
        return paint;
    }

    public abstract void draw(Canvas canvas);
}

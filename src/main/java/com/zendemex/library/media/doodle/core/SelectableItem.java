package com.zendemex.library.media.doodle.core;

import android.graphics.RectF;

/** A step that can be selected and moved: it knows its bounds. */
public abstract class SelectableItem extends DoodleStep {

    protected SelectableItem(Pen pen, PenColor color, float size) {
        super(pen, color, size);
    }

    public abstract RectF getBounds();

    public abstract void translate(float dx, float dy);

    /**
     * Hit test widened by padding on every side; the bounds are copied first, so the rectangle
     * getBounds returns is left unchanged.
     */
    public boolean contains(float x, float y, float padding) {
        RectF r = new RectF(getBounds());
        r.inset(-padding, -padding);
        return r.contains(x, y);
    }
}

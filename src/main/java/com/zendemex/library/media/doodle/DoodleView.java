/*
 * Maps between view and image coordinates with a fit scale times the zoom, centred in the padded
 * area; every step is kept in image coordinates. A TouchDetector, once set, receives all touches.
 * It drives the package-private begin, move, end and cancel step methods, and also findItem and
 * requestText. Finished steps go into the item list. Undo moves them onto a redo stack, and any
 * added item clears that stack. Each draw rebuilds a transparent layer from all steps and lays it
 * over the image.
 */
package com.zendemex.library.media.doodle;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.zendemex.library.media.doodle.core.Doodle;
import com.zendemex.library.media.doodle.core.DoodleStep;
import com.zendemex.library.media.doodle.core.Pen;
import com.zendemex.library.media.doodle.core.PenColor;
import com.zendemex.library.media.doodle.core.SelectableItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows an image fitted into the view and lets the user draw on it: free-hand brush, arrow,
 * rectangle and circle, text, eraser (clears drawing, never the image); steps can be selected and
 * moved, undone and redone; pinch zooms between the min and max scale. {@link #save()} hands the
 * image with every step drawn in, at the image's own size, to the callback.
 */
public class DoodleView extends View implements Doodle {

    /** Default pen size in view pixels. */
    private static final float DEFAULT_SIZE = 8f;

    private final Bitmap bitmap;
    private final boolean optimizeDrawing;
    private final DoodleCallback callback;
    /**
     * Drawn in list order, oldest first; findItem searches from the end, so later steps win.
     */
    private final List<DoodleStep> items = new ArrayList<>();
    /**
     * The last undone step is at the end, so redo brings steps back in the reverse of the undo
     * order.
     */
    private final List<DoodleStep> redoItems = new ArrayList<>();

    private Pen pen = PenType.BRUSH;
    private Shape shape = Shape.HAND_WRITE;
    private PenColor color = new SolidColor(Color.RED);
    /**
     * Pen size in image pixels; it stays 0 until the first usable layout sets a default, unless
     * setSize is called first.
     */
    private float size;
    /**
     * Stays 1 until the first layout with a positive inner area.
     */
    private float unitSize = 1f;
    private float fitScale = 1f;
    private float doodleScale = 1f;
    private float minScale = 0.25f;
    private float maxScale = 5f;
    private float zoomerScale;
    private boolean editMode;
    private boolean drawableOutside;
    private boolean ready;
    private TouchDetector touchDetector;
    /**
     * The step being drawn; it is not in items until endStep.
     */
    private DoodleStep currentStep;

    public DoodleView(Context context, Bitmap bitmap, boolean optimizeDrawing, DoodleCallback callback) {
        super(context);
        this.bitmap = bitmap;
        this.optimizeDrawing = optimizeDrawing;
        this.callback = callback;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxW = MeasureSpec.getSize(widthMeasureSpec);
        int maxH = MeasureSpec.getSize(heightMeasureSpec);
        int w = maxW;
        int h = maxH;
        // The width shrinks only when it is not exact, and the height always takes the full size.
        // For example, at most 1080x1000 for a 1000x2000 image, the scale is 0.5, so without
        // padding the width becomes 500.
        if (maxW > 0 && maxH > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            float scale = Math.min((float) maxW / bitmap.getWidth(), (float) maxH / bitmap.getHeight());
            w = Math.min(maxW, Math.round(bitmap.getWidth() * scale) + getPaddingLeft() + getPaddingRight());
        }
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int innerW = w - getPaddingLeft() - getPaddingRight();
        int innerH = h - getPaddingTop() - getPaddingBottom();
        // A layout with no inner area is skipped, so fitScale never becomes 0 and unitSize stays
        // finite.
        if (innerW <= 0 || innerH <= 0) {
            return;
        }
        // A fit scale of 0.5 gives unitSize 2, so the default pen is 16 image pixels, which shows
        // as 8 on screen.
        fitScale = Math.min((float) innerW / bitmap.getWidth(), (float) innerH / bitmap.getHeight());
        unitSize = 1f / fitScale;
        // Only an unset size gets the default, so a size chosen earlier survives later resizes.
        if (size <= 0) {
            size = DEFAULT_SIZE * unitSize;
        }
        // onReady fires at most once, on the first size with a positive inner area.
        if (!ready) {
            ready = true;
            if (callback != null) {
                callback.onReady(this);
            }
        }
    }

    private float totalScale() {
        return fitScale * doodleScale;
    }

    private float originX() {
        // For an inner width of 1000 and a 1000-pixel image at total scale 2, this is the left
        // padding minus 500, so a zoomed image can start left of the view.
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - bitmap.getWidth() * totalScale()) / 2;
    }

    private float originY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - bitmap.getHeight() * totalScale()) / 2;
    }

    /** View x to image x. */
    public float toX(float viewX) {
        float x = (viewX - originX()) / totalScale();
        // Unless drawing outside is allowed, points clamp to the image edges; for example, x of
        // -12 becomes 0.
        return drawableOutside ? x : Math.max(0, Math.min(bitmap.getWidth(), x));
    }

    /** View y to image y. */
    public float toY(float viewY) {
        float y = (viewY - originY()) / totalScale();
        return drawableOutside ? y : Math.max(0, Math.min(bitmap.getHeight(), y));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.translate(originX(), originY());
        // After the translate and scale, everything below draws in image coordinates.
        canvas.scale(totalScale(), totalScale());
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.drawBitmap(renderLayer(), 0, 0, null);
        SelectableItem selected = touchDetector != null ? touchDetector.getSelectionHandler().getSelectedItem() : null;
        if (selected != null) {
            Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);
            frame.setStyle(Paint.Style.STROKE);
            frame.setColor(Color.WHITE);
            frame.setStrokeWidth(2 * unitSize);
            // Multiplying by unitSize keeps the frame 2 view pixels wide, with 8-pixel dashes, at
            // the fitted scale; zoom scales them.
            frame.setPathEffect(new DashPathEffect(new float[]{8 * unitSize, 8 * unitSize}, 0));
            canvas.drawRect(selected.getBounds(), frame);
        }
        canvas.restore();
    }

    /** Every step drawn on a transparent layer of the image's size, so the eraser clears only drawing. */
    private Bitmap renderLayer() {
        // A new layer is allocated on every draw and every save; it stays transparent wherever no
        // step paints.
        Bitmap layer = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(layer);
        for (DoodleStep step : items) {
            step.draw(canvas);
        }
        // The step in progress is drawn last, above the finished ones, unless it is already in the
        // list.
        if (currentStep != null && !items.contains(currentStep)) {
            currentStep.draw(canvas);
        }
        return layer;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a detector, touches get the default View handling and no steps are made.
        return touchDetector != null ? touchDetector.onTouchEvent(event) : super.onTouchEvent(event);
    }

    public void refresh() {
        invalidate();
    }

    // ---- steps, driven by the touch detector (image coordinates) ----

    void beginStep(float x, float y) {
        // The text pen starts no step here; text items are added through addText.
        if (pen == PenType.TEXT) {
            return;
        }
        // A brush with any shape other than HAND_WRITE makes a shape item; every other pen, eraser
        // included, makes a stroke.
        if (pen == PenType.BRUSH && shape != Shape.HAND_WRITE) {
            currentStep = new DoodleItems.ShapeItem(pen, shape, color.copy(), size, x, y);
        } else {
            currentStep = new DoodleItems.Stroke(pen, color.copy(), size, x, y);
        }
        refresh();
    }

    void moveStep(float x, float y) {
        // Strokes extend their path and shapes move only their end point; with no current step,
        // this only redraws.
        if (currentStep instanceof DoodleItems.Stroke) {
            ((DoodleItems.Stroke) currentStep).lineTo(x, y);
        } else if (currentStep instanceof DoodleItems.ShapeItem) {
            ((DoodleItems.ShapeItem) currentStep).endX = x;
            ((DoodleItems.ShapeItem) currentStep).endY = y;
        }
        refresh();
    }

    void endStep() {
        DoodleStep step = currentStep;
        // Cleared before addItem, so the finished step is drawn only as a listed item.
        currentStep = null;
        if (step != null) {
            addItem(step);
        }
    }

    void cancelStep() {
        // Drops the step in progress without recording it, so nothing reaches undo or redo.
        currentStep = null;
        refresh();
    }

    /** The top-most selectable step under (x, y), or null. */
    SelectableItem findItem(float x, float y, float padding) {
        // Searches newest first, so the step drawn on top is picked; strokes are skipped because
        // they are not SelectableItem.
        for (int i = items.size() - 1; i >= 0; i--) {
            DoodleStep step = items.get(i);
            if (step instanceof SelectableItem && ((SelectableItem) step).contains(x, y, padding)) {
                return (SelectableItem) step;
            }
        }
        return null;
    }

    /** Asks for a line of text and places it at (x, y). */
    void requestText(final float x, final float y) {
        final EditText input = new EditText(getContext());
        new AlertDialog.Builder(getContext())
                .setView(input)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> addText(input.getText().toString(), x, y))
                .show();
    }

    public void addText(String text, float x, float y) {
        if (!TextUtils.isEmpty(text)) {
            addItem(new DoodleItems.TextItem(color.copy(), size, text, x, y));
        }
    }

    public void addItem(DoodleStep item) {
        items.add(item);
        // A new step ends the redo history: steps undone before this add can no longer be redone.
        redoItems.clear();
        refresh();
    }

    public boolean undo() {
        if (items.isEmpty()) {
            return false;
        }
        // Moves the newest step onto the redo stack; returns false when there is nothing to undo.
        redoItems.add(items.remove(items.size() - 1));
        refresh();
        return true;
    }

    /**
     * With items [a, b, c] undone three times, redo(2) brings back a and then b, and leaves c on
     * the redo stack.
     */
    public boolean redo(int doodleCount) {
        int done = 0;
        while (done < doodleCount && !redoItems.isEmpty()) {
            items.add(redoItems.remove(redoItems.size() - 1));
            done++;
        }
        refresh();
        // Redraws even when nothing was restored; true only if at least one step came back.
        return done > 0;
    }

    public int getItemCount() {
        return items.size();
    }

    public int getRedoItemCount() {
        return redoItems.size();
    }

    /** Hands the image with every step drawn in, at the image's size, to the callback. */
    public void save() {
        // A mutable copy leaves the source bitmap untouched, and the layer is drawn at full image
        // size whatever the zoom.
        Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(out).drawBitmap(renderLayer(), 0, 0, null);
        if (callback != null) {
            // The view's refresh is handed over as the Runnable for the callback to run.
            callback.onSave(this, out, this::refresh);
        }
    }

    // ---- settings ----

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public Pen getPen() {
        return pen;
    }

    public void setPen(Pen pen) {
        this.pen = pen;
    }

    public Shape getShape() {
        return shape;
    }

    public void setShape(Shape shape) {
        this.shape = shape;
    }

    @Override
    public PenColor getColor() {
        return color;
    }

    public void setColor(PenColor color) {
        this.color = color;
        refresh();
    }

    @Override
    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
        refresh();
    }

    /** Image pixels per view pixel at the fitted scale. */
    public float getUnitSize() {
        return unitSize;
    }

    public float getDoodleScale() {
        return doodleScale;
    }

    /** Zoom, kept between the min and max scale. */
    public void setDoodleScale(float scale) {
        // Clamped, so with limits of 0.25 and 5, a request of 8 becomes 5.
        doodleScale = Math.max(minScale, Math.min(maxScale, scale));
        refresh();
    }

    public void setDoodleMinScale(float scale) {
        minScale = scale;
        // Re-applies the current zoom so that it is clamped to the new limit at once.
        setDoodleScale(doodleScale);
    }

    public void setDoodleMaxScale(float scale) {
        maxScale = scale;
        setDoodleScale(doodleScale);
    }

    public void setZoomerScale(float scale) {
        zoomerScale = scale;
    }

    public float getZoomerScale() {
        return zoomerScale;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setIsDrawableOutside(boolean drawableOutside) {
        // Read by toX and toY only; points already recorded are not re-clamped.
        this.drawableOutside = drawableOutside;
    }

    public boolean isOptimizeDrawing() {
        return optimizeDrawing;
    }

    public void setDefaultTouchDetector(TouchDetector detector) {
        // Until a detector is set, touches take the default View path.
        this.touchDetector = detector;
    }
}

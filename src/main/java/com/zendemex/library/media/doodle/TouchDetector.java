/*
 * Tracks one gesture at a time in the fields below. The down event records where the gesture
 * started and whether it began on the selected item. Moves become a drag once they pass the touch
 * slop. The up event ends the step, or runs a tap if there was no drag. Every event goes to the
 * scale detector first.
 */
package com.zendemex.library.media.doodle;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

import com.zendemex.library.media.doodle.core.SelectableItem;

/**
 * Turns touches on a doodle view into steps: a drag draws with the current pen (or moves the
 * selected item when it starts on it), a tap selects the item under it, deselects, or with the
 * text pen asks for text; two fingers zoom.
 */
public class TouchDetector {

    private final SelectionHandler selectionHandler;
    private final ScaleGestureDetector scaleDetector;
    /**
     * The distance in screen pixels that a touch must travel from its down point before it counts
     * as a drag.
     */
    private final int touchSlop;
    private float downX, downY, lastX, lastY;
    private boolean dragging;
    private boolean moving;
    private boolean scaling;

    public TouchDetector(Context context, SelectionHandler selectionHandler) {
        this.selectionHandler = selectionHandler;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                DoodleView view = selectionHandler.getDoodleView();
                // Scale factors multiply: two events of 1.1 starting from a scale of 2 give 2 ×
                // 1.1 × 1.1 = 2.42.
                view.setDoodleScale(view.getDoodleScale() * detector.getScaleFactor());
                return true;
            }
        });
    }

    public SelectionHandler getSelectionHandler() {
        return selectionHandler;
    }

    public boolean onTouchEvent(MotionEvent event) {
        DoodleView view = selectionHandler.getDoodleView();
        scaleDetector.onTouchEvent(event);
        // Any multi-touch event cancels the current step once. After that, events are swallowed
        // until the next ACTION_DOWN resets scaling.
        if (event.getPointerCount() > 1) {
            if (!scaling) {
                scaling = true;
                view.cancelStep();
            }
            return true;
        }
        float x = view.toX(event.getX());
        float y = view.toY(event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scaling = false;
                dragging = false;
                downX = event.getX();
                downY = event.getY();
                lastX = x;
                lastY = y;
                SelectableItem selected = selectionHandler.getSelectedItem();
                // Padding widens the hit box on every side: bounds 10..20 with padding 5 accept x
                // from 5 to 25.
                moving = selected != null && selected.contains(x, y, selectionHandler.getSelectionPadding());
                if (selectionHandler.getListener() != null) {
                    selectionHandler.getListener().onTouchDown(view, x, y);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (scaling) {
                    return true;
                }
                // Slop is measured in screen pixels from the down point. With a slop of 8, a move
                // of (6, 6) is about 8.49 and starts the drag.
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    dragging = true;
                    if (!moving) {
                        selectionHandler.setSelectedItem(null);
                        // Drawing starts at the down point, not the current one, so the stretch
                        // covered before the slop was passed is kept. The selection is cleared
                        // first.
                        view.beginStep(view.toX(downX), view.toY(downY));
                    }
                }
                if (dragging) {
                    if (moving) {
                        // Moves the item by the delta since the previous event, which is why lastX
                        // and lastY are updated on every move.
                        selectionHandler.getSelectedItem().translate(x - lastX, y - lastY);
                        view.refresh();
                    } else {
                        view.moveStep(x, y);
                    }
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                if (scaling) {
                    scaling = false;
                } else if (dragging) {
                    if (!moving) {
                        view.endStep();
                    }
                } else {
                    onTap(view, x, y);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                view.cancelStep();
                return true;
            default:
                return true;
        }
    }

    /**
     * A tap chooses in this order: select the item under the finger, else clear an existing
     * selection, else ask for text when the pen is the text pen. So with something selected, a tap
     * on empty space only deselects.
     */
    private void onTap(DoodleView view, float x, float y) {
        SelectableItem item = view.findItem(x, y, selectionHandler.getSelectionPadding());
        if (item != null) {
            selectionHandler.setSelectedItem(item);
        } else if (selectionHandler.getSelectedItem() != null) {
            selectionHandler.setSelectedItem(null);
        } else if (view.getPen() == PenType.TEXT) {
            view.requestText(x, y);
        }
    }
}

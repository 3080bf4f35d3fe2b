/*
 * Holds which selectable item of a doodle view is selected, reports each change to an optional
 * listener and then redraws the view. The touch code reads and sets the selection through it.
 */
package com.zendemex.library.media.doodle;

import com.zendemex.library.media.doodle.core.Doodle;
import com.zendemex.library.media.doodle.core.SelectableItem;

/** Keeps the selected item of a doodle view and tells the listener when it changes. */
public class SelectionHandler {

    public interface SelectionListener {

        void onSelectionChanged(Doodle doodle, SelectableItem selectedItem, boolean selectedNew);

        void onTouchDown(Doodle doodle, float x, float y);
    }

    private final DoodleView doodleView;
    private final SelectionListener listener;
    private SelectableItem selectedItem;
    private float selectionPadding;

    public SelectionHandler(DoodleView doodleView, SelectionListener listener) {
        this.doodleView = doodleView;
        this.listener = listener;
    }

    public DoodleView getDoodleView() {
        return doodleView;
    }

    public SelectionListener getListener() {
        return listener;
    }

    public float getSelectionPadding() {
        return selectionPadding;
    }

    public void setSelectionPadding(float padding) {
        selectionPadding = padding;
    }

    public SelectableItem getSelectedItem() {
        return selectedItem;
    }

    /**
     * Setting the same item again does nothing. Otherwise the old item is reported deselected
     * before the new one is reported selected, and a null on either side skips that call. Example:
     * switching from A to B gives (A, false), then (B, true).
     */
    public void setSelectedItem(SelectableItem item) {
        SelectableItem old = selectedItem;
        if (old == item) {
            return;
        }
        selectedItem = item;
        if (old != null && listener != null) {
            listener.onSelectionChanged(doodleView, old, false);
        }
        if (item != null && listener != null) {
            listener.onSelectionChanged(doodleView, item, true);
        }
        doodleView.refresh();
    }
}

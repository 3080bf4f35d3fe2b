package app.core.base.media.picker.listener;

import java.util.List;

/** The picker's answer: the picked items, or nothing picked. */
public interface MediaSelectCallback<T> {

    /**
     * Gets the picked items; a pick with no choice is reported through onCancel.
     */
    void onResult(List<T> result);

    void onCancel();
}

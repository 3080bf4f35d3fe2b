package app.api;

import android.view.View;

/**
 * The view of a bridge source and its lifecycle callbacks.
 */
public interface UiControllerProvider {
    View sourceView();

    void registerSourceLifecycleCallback(SourceLifecycleCallback callback);

    /**
     * Pass the same instance that was registered to remove it.
     */
    void unregisterSourceLifecycleCallback(SourceLifecycleCallback callback);
}

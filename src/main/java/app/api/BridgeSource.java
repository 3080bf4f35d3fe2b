package app.api;

import android.content.Context;

/**
 * A page the bridge serves: its host name, context, UI controller and event channels.
 */
public interface BridgeSource {
    /**
     * Identifies the page's host; functions reach all page state through these accessors.
     */
    String sourceHost();

    Context context();

    UiControllerProvider uiController();

    EventController eventController();

    EventSender eventSender();
}

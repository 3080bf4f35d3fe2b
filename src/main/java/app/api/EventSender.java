package app.api;

/**
 * Sends an event value to one listener id of the page.
 */
public interface EventSender {
    /**
     * clientId names one listener, not an event.
     */
    void send(String clientId, Object value);
}

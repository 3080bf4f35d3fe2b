package app.api;

/**
 * Keeps the page's event listeners and sends native events to them.
 */
public interface EventController {
    void dispatch(BridgeSource host, String eventName, Object data, boolean crossDispatch);

    void dispatchLocal(BridgeSource host, String eventName, Object data);

    /**
     * Receives each on/once/off subscription from EventMessage.handle.
     */
    void onMessage(EventMessage.EventParams<?> params);
}

package app.api;

/**
 * A function that may take a name already registered, for the calls it accepts.
 */
public interface OverrideFunction<T> extends JsFunction<T> {
    /**
     * Decided per call from the page and argument; false means this function does not take the
     * call.
     */
    boolean canHandle(BridgeSource source, T param);
}

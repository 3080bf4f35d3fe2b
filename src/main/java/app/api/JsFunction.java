package app.api;

/**
 * A function the page calls by name.
 *
 * @param <T> the decoded argument type
 */
public interface JsFunction<T> {
    String getName();

    /**
     * The answer goes through callback, which may be called after invoke returns.
     */
    void invoke(BridgeSource source, T param, BridgeCallback callback);

    /** Null means the function has no synchronous form. */
    BridgeResponse invokeSync(BridgeSource source, T param);
}

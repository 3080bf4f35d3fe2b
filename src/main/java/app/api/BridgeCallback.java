/*
 * Reports a bridge call's outcome to the page as success, failure or a full response; the
 * three-argument onFail forwards to reportResult.
 */
package app.api;

/**
 * Answers one bridge call to the page.
 */
public interface BridgeCallback {
    void onSuccess();

    void onSuccess(Object data);

    void onFail(int code, String msg);

    default void onFail(int code, String msg, Object data) {
        reportResult(code, msg, data);
    }

    void reportResult(int code, String msg, Object data);

    void reportResponse(BridgeResponse response);
}

package app.kit.common.network.request.error;

/**
 * Why a request failed: the HTTP status, or a negative code when no response came back.
 */
public class RequestError {
    /** The request did not reach the server or its answer could not be read. */
    public static final int CODE_NETWORK = -2;
    /** The response could not be turned into the callback's result. */
    public static final int CODE_PARSE = -1;

    /**
     * An HTTP status when positive; CODE_NETWORK and CODE_PARSE are negative so they never clash
     * with a status.
     */
    private final int code;
    private final String message;

    public RequestError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}

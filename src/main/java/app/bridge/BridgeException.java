/*
 * Unchecked exception for a failed bridge call; it carries one of four integer error codes plus
 * the function name and parameter string tied to the failure. The second constructor also keeps
 * the underlying cause.
 */
package app.bridge;

public final class BridgeException  extends RuntimeException {

    public static final int UNKNOWN_ERROR = 0;
    public static final int UNSUPPORTED = 1;
    public static final int INVOKE_ERROR = 2;
    public static final int PARAM_ERROR = 3;

    public final int errCode;
    public final String funName;
    public final String param;

    public BridgeException(int errCode, String message,String funName,String param) {
        super(message);
        this.errCode = errCode;
        this.funName = funName;
        this.param = param;
    }

    public BridgeException(int errCode,String message, Throwable cause,String funName,String param) {
        super(message, cause);
        this.errCode = errCode;
        this.funName = funName;
        this.param = param;
    }
}

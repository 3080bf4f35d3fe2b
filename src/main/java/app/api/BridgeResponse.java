/*
 * Result of a bridge call, with immutable fields. Every success factory ends in success(Object),
 * which gives code 0 and the message "success". Every failure factory ends in fail(int, String),
 * which sets data to null. The aliases such as ok, ofData, error and failure add no behaviour of
 * their own.
 */
package app.api;

import app.bridge2.ResultCode;

/**
 * The result of a bridge call: success with data, or a code and message.
 */
public final class BridgeResponse {
    private final boolean success;
    private final int code;
    private final String msg;
    private final Object data;

    public BridgeResponse(boolean success, int code, String msg, Object data) {
        this.success = success;
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Object getData() {
        return data;
    }

    public static BridgeResponse success() {
        return success(null);
    }

    public static BridgeResponse success(Object data) {
        return new BridgeResponse(true, 0, "success", data);
    }

    public static BridgeResponse ok() {
        return success(null);
    }

    public static BridgeResponse successWithData(Object data) {
        return success(data);
    }

    public static BridgeResponse ofData(Object data) {
        return success(data);
    }

    public static BridgeResponse fail(int code, String msg) {
        return new BridgeResponse(false, code, msg, null);
    }

    /** The message is the one {@link ResultCode} gives the code. */
    public static BridgeResponse fail(int code) {
        // Scans all ResultCode constants in order, and the first one whose error code equals code
        // supplies the message.
        for (ResultCode resultCode : ResultCode.values()) {
            if (resultCode.getErrCode() == code) {
                return fail(code, resultCode.getErrMsg());
            }
        }
        // A code that no ResultCode defines still yields a failure, but with a null message.
        return fail(code, null);
    }

    public static BridgeResponse fail(String msg) {
        // A bare message is reported under the INNER_ERROR code.
        return fail(ResultCode.INNER_ERROR.getErrCode(), msg);
    }

    public static BridgeResponse fromCode(int code) {
        return fail(code);
    }

    public static BridgeResponse error(int code, String msg) {
        return fail(code, msg);
    }

    public static BridgeResponse error(String msg) {
        return fail(msg);
    }

    public static BridgeResponse failure(int code, String msg) {
        return fail(code, msg);
    }

    public static BridgeResponse ofError(int code, String msg) {
        return fail(code, msg);
    }
}

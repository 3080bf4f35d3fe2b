package app.api;

import app.bridge2.ResultCode;

/**
 * Base of the request handlers: the synchronous body answers both call forms unless the async
 * one is overridden.
 */
public abstract class BridgeParamHandler<T> implements JsFunction<T> {

    /**
     * A null return means "not implemented"; subclasses override this, the async form, or both.
     */
    public BridgeResponse handle(BridgeSource source, T param) {
        return null;
    }

    /**
     * Overriding this changes only invoke; invokeSync still calls the two-argument handle.
     */
    public void handle(BridgeSource source, T param, BridgeCallback callback) {
        BridgeResponse response = handle(source, param);
        if (response == null) {
            // A null synchronous result becomes FUNCTION_NOT_IMPL, with this function's name in
            // the message.
            callback.onFail(ResultCode.FUNCTION_NOT_IMPL.getErrCode(), "function [" + getName() + "] not implemented");
        } else {
            callback.reportResponse(response);
        }
    }

    @Override
    public void invoke(BridgeSource source, T param, BridgeCallback callback) {
        handle(source, param, callback);
    }

    @Override
    public BridgeResponse invokeSync(BridgeSource source, T param) {
        // Without an override of handle this is null, which JsFunction reads as "no synchronous
        // form".
        return handle(source, param);
    }
}

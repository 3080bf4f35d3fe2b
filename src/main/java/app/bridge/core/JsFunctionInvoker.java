/*
 * Resolves an action name to the functions registered for this source, picks one, runs it and
 * delivers its result back to JavaScript. In dispatch, each candidate FunctionParser decodes the
 * parameter. The first candidate that is the only one, is not an OverrideFunction, or accepts the
 * arguments through canHandle is scheduled on its annotated thread. Its CallbackResponder then
 * formats the result as a script sent to the MessageSink. invokeSyncInternal uses the same
 * selection but calls invokeSync and returns the encoded text. Failures are answered to the
 * caller, and most are also reported to the host's error handler.
 */
package app.bridge.core;

import android.os.Looper;
import android.text.TextUtils;

import app.api.BridgeCallback;
import app.api.BridgeResponse;
import app.api.BridgeSource;
import app.api.JsFunction;
import app.api.JsonConverter;
import app.api.JsonConverter.ConverterFactory;
import app.api.OverrideFunction;
import app.bridge.BridgeConfig;
import app.bridge.BridgeException;
import app.bridge2.ResultCode;
import executor.CachedExecutor;
import executor.MainThreadExecutor;
import executor.SerialExecutor;
import bridge.Bridge;
import bridge.MessageSink;
import bridge.ResultCallback;
import util.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Invokes the Java functions registered for a bridge source and sends the results back to JavaScript.
 */
public final class JsFunctionInvoker implements Bridge {
    public static final String TAG = "s";

    public final String namespace;
    public final String objectName;
    public final BridgeFunctionRegistry functionRegistry;
    public final MessageSink bridgeEvaluator;
    public final BridgeSource bridgeSource;
    public final ResultCallback<Throwable> errorListener;
    /**
     * Created on the first serial call, then shared by every later serial call from this invoker.
     */
    public SerialExecutor serialExecutor;

    public JsFunctionInvoker(final BridgeSource source, final MessageSink bridgeEvaluator) {
        // getConfig throws for an unregistered host, so this constructor fails at once in that
        // case.
        final BridgeConfig config = BridgeConfigManager.getInstance().getConfig(source);
        this.bridgeSource = source;
        this.bridgeEvaluator = bridgeEvaluator;
        this.namespace = config.bridgeCallName;
        this.objectName = config.bridgeObjectName;
        this.functionRegistry = BridgeFunctionRegistry.getInstance(source);
        errorListener = BridgeConfigManager.getInstance().getConfigByHost(bridgeSource.sourceHost()).errorHandler;
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Runs on the thread chosen by dispatch and parses the parameter again there instead of
     * reusing the arguments dispatch already checked, so each call decodes twice.
     */
    private void invokeFunction(
        final FunctionParser functionParser,
        final String param,
        final String action,
        final CallbackResponder functionCallback,
        final JsFunction<Object> function) {
        try {
            Object arguments = functionParser.parseParam(param);
            if (arguments != null) {
                function.invoke(bridgeSource, arguments, functionCallback);
            } else {
                String detailMsg = "function [" + action + "] parse param failed";
                if (errorListener != null) {
                    errorListener.onResult(new BridgeException(BridgeException.PARAM_ERROR, detailMsg, action, param));
                }
                functionCallback.onFail(ResultCode.INVALID_PARAMETER_TYPE.getErrCode(), detailMsg);
            }
        } catch (Exception e) {
            String detailMsg = "function [" + action + "] invoke error:" + stackTraceOf(e);
            functionCallback.onFail(ResultCode.INNER_ERROR.getErrCode(), detailMsg);
            if (errorListener != null) {
                errorListener.onResult(new BridgeException(BridgeException.INVOKE_ERROR, detailMsg, e, action, param));
            }
        }
    }


    @Override
    public void dispatch(final String method, final String key, final String param) {
        List<FunctionParser> functions = functionRegistry.getFunctions(method);
        if (functions != null && !functions.isEmpty()) {
            CallbackResponder callback = null;
            for (FunctionParser function : functions) {
                try {
                    // A fresh responder is built for each candidate so that it carries that
                    // candidate's converter factory.
                    JsFunction<Object> impl = (JsFunction<Object>) function.getFunction();
                    ConverterFactory converterFactory = function.getConverterFactory();
                    callback = new CallbackResponder(
                        bridgeSource.sourceHost(),
                        key,
                        objectName,
                        bridgeEvaluator,
                        converterFactory);
                    Object arguments = function.parseParam(param);
                    // A null decode from any candidate ends the whole dispatch with a parameter
                    // error, even if a later candidate could have decoded it.
                    if (arguments == null) {
                        String detailMsg = "function [" + method + "] parse param [" + param + "] failed";
                        if (errorListener != null) {
                            errorListener.onResult(new BridgeException(BridgeException.PARAM_ERROR, detailMsg, method, param));
                        }
                        callback.onFail(ResultCode.INVALID_PARAMETER_TYPE.getErrCode(), detailMsg);
                        return;
                    }
                    // Example with two candidates: if the first is an OverrideFunction whose
                    // canHandle returns false, the loop moves on, and a second that is not an
                    // OverrideFunction is taken regardless. A sole candidate is taken without
                    // asking canHandle.
                    if ((functions.size() == 1) || !(impl instanceof OverrideFunction) || ((OverrideFunction) impl).canHandle(bridgeSource, arguments)) {
                        dispatch(function, impl, method, param, callback);
                        return;
                    }
                } catch (Exception e) {
                    // callback is null only if the first candidate failed before its responder was
                    // built, so a responder without a converter factory is made to answer.
                    if (callback == null) {
                        callback = new CallbackResponder(bridgeSource.sourceHost(), key, objectName, bridgeEvaluator, null);
                    }
                    String detailMsg = "function [" + method + "] invoke error:" + stackTraceOf(e);
                    callback.onFail(ResultCode.INNER_ERROR.getErrCode(), detailMsg);
                    if (errorListener != null) {
                        errorListener.onResult(new BridgeException(BridgeException.INVOKE_ERROR, detailMsg, e, method, param));
                    }
                    return;
                }
            }
            // If every OverrideFunction declines, the call is answered as unsupported.
            callback.onFail(ResultCode.FUNCTION_NOT_IMPL.getErrCode(), "function [" + method + "] unsupported invoke");
            return;
        }
        // Reached when the registry returns no list, or an empty one, for this name.
        CallbackResponder callback = new CallbackResponder(bridgeSource.sourceHost(), key, objectName, bridgeEvaluator, null);
        String detailMsg = "sync function [" + method + "] not found";
        callback.onFail(ResultCode.FUNCTION_NOT_EXISTS.getErrCode(), detailMsg);
        if (errorListener != null) {
            errorListener.onResult(new BridgeException(BridgeException.UNSUPPORTED, detailMsg, method, param));
        }
    }

    /**
     * Follows the cause chain to the deepest throwable and returns only that one's printed stack
     * trace, so wrapper exceptions are left out of the message.
     */
    public final String stackTraceOf(Throwable throwable) {
        Throwable rootCause = throwable;
        while (rootCause.getCause() != null) {
            rootCause = rootCause.getCause();
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw, true);
        rootCause.printStackTrace(pw);
        return sw.toString();
    }

    public final void dispatch(
        final FunctionParser functionParser,
        final JsFunction<Object> function,
        final String action,
        final String param,
        final CallbackResponder functionCallback
    ) {
        Runnable invokeTask = () -> invokeFunction(functionParser, param, action, functionCallback, function);
        // 1: serial queue, 2: thread pool, otherwise main thread
        switch (functionParser.getExecuteThread()) {
            case 2:
                CachedExecutor.getInstance().execute(invokeTask);
                break;
            case 1:
                // The responder gets a weak reference to the serial executor so it can call
                // scheduleNext after sending its result.
                if (serialExecutor == null) {
                    serialExecutor = new SerialExecutor();
                }
                functionCallback.setExecutor(serialExecutor);
                serialExecutor.execute(invokeTask);
                break;
            default:
                // If dispatch is already on the main looper, the task runs inline before dispatch
                // returns; from any other thread it is posted.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    invokeTask.run();
                } else {
                    MainThreadExecutor.getInstance().execute(invokeTask);
                }
                break;
        }
    }

    @Override
    public String invoke(String key, String param) {
        return invokeSyncInternal(key, param, true);
    }

    public String invokeSyncInternal(final String action, final String param, boolean isUseNamespace) {
        String sync_action = null;
        String sync_param = null;
        // Example: with namespace "ns." and action "ns.getInfo", the action becomes getInfo, and a
        // param of {"param":"abc"} is unwrapped to abc. A param without that field, or one that is
        // not JSON, is used unchanged.
        if (isUseNamespace && action.startsWith(namespace)) {
            sync_action = action.substring(namespace.length());
            // Unwrap the nested "param" field when present
            try {
                JSONObject object = param == null ? null : new JSONObject(param);
                if (object != null && object.has("param")) {
                    sync_param = object.optString("param");
                } else {
                    sync_param = param;
                }
            } catch (Exception e) {
                sync_param = param;
            }
        } else if (isUseNamespace) {
            sync_action = null;
            sync_param = param;
        } else {
            sync_action = action;
            sync_param = param;
        }

        if (TextUtils.isEmpty(sync_action)) {
            return null;
        }


        List<FunctionParser> functions = functionRegistry.getFunctions(sync_action);
        // This default responder has no callback key and no converter factory; it encodes the
        // reply when no candidate exists.
        CallbackResponder callback = new CallbackResponder(bridgeSource.sourceHost(), null, objectName, bridgeEvaluator, null);
        if (functions != null && !functions.isEmpty()) {
            BridgeResponse functionResp = null;
            for (FunctionParser function : functions) {
                try {
                    JsFunction<Object> impl = (JsFunction<Object>) function.getFunction();
                    ConverterFactory converterFactory = function.getConverterFactory();
                    callback = new CallbackResponder(
                        bridgeSource.sourceHost(),
                        null,
                        objectName,
                        bridgeEvaluator,
                        converterFactory);
                    Object arguments = function.parseParam(sync_param);
                    // Unlike dispatch, a parse failure here breaks out of the loop with a failure
                    // response, and that response is encoded after the loop.
                    if (arguments == null) {
                        String detailMsg = "sync function [" + sync_action + "] parse param [" + sync_param + "] failed";
                        functionResp = BridgeResponse.fail(ResultCode.INVALID_PARAMETER_TYPE.getErrCode(), detailMsg);
                        if (errorListener != null) {
                            errorListener.onResult(new BridgeException(BridgeException.PARAM_ERROR, detailMsg, sync_action, sync_param));
                        }
                        break;
                    }
                    if ((functions.size() == 1) || !(impl instanceof OverrideFunction) || ((OverrideFunction) impl).canHandle(bridgeSource, arguments)) {
                        functionResp = impl.invokeSync(bridgeSource, arguments);
                        break;
                    }
                } catch (Exception e) {
                    // The message names the original action with its prefix, while the error
                    // report uses the stripped one.
                    String detailMsg = "sync function [" + action + "] invoke error:" + stackTraceOf(e);
                    if (errorListener != null) {
                        errorListener.onResult(new BridgeException(BridgeException.INVOKE_ERROR, detailMsg, e, sync_action, sync_param));
                    }
                    // Encoded with the most recently built responder.
                    return callback.encodeResponse(BridgeResponse.fail(ResultCode.INNER_ERROR.getErrCode(), detailMsg));
                }
            }
            // functionResp stays null when every OverrideFunction declined or when invokeSync
            // itself returned null; both cases are answered as not implemented.
            if (functionResp == null) {
                String detailMsg = "function [" + sync_action + "] unsupported sync invoke";
                if (errorListener != null) {
                    errorListener.onResult(new BridgeException(BridgeException.UNSUPPORTED, detailMsg, sync_action, sync_param));
                }
                return callback.encodeResponse(BridgeResponse.fail(ResultCode.FUNCTION_NOT_IMPL.getErrCode(), detailMsg));
            } else {
                return callback.encodeResponse(functionResp);
            }
        } else {
            String detailMsg = "sync function [" + sync_action + "] not found";
            if (errorListener != null) {
                errorListener.onResult(new BridgeException(BridgeException.UNSUPPORTED, detailMsg, sync_action, sync_param));
            }
            return callback.encodeResponse(BridgeResponse.fail(ResultCode.FUNCTION_NOT_EXISTS.getErrCode(), detailMsg));
        }
    }


    @Override
    public MessageSink getSink() {
        return this.bridgeEvaluator;
    }

    /**
     * Turns a function's outcome into a script call on the page and sends it through the sink. The
     * sink is held weakly, so pending callbacks do not keep it alive. When attached to the serial
     * executor, it calls scheduleNext after each delivery, and also when it finds the sink gone.
     */
    public static class CallbackResponder implements BridgeCallback {
        public final String sourceHost;
        public final String callbackKey;
        public final String objectName;
        public final WeakReference<MessageSink> evaluatorRef;
        public final ConverterFactory converterFactory;
        public WeakReference<SerialExecutor> executorRef;

        public CallbackResponder(String sourceHost, String callbackKey, String objectName, MessageSink bridge, ConverterFactory factory) {
            this.sourceHost = sourceHost;
            this.callbackKey = callbackKey;
            this.evaluatorRef = new WeakReference<>(bridge);
            this.objectName = objectName;
            this.converterFactory = factory;
        }

        @Override
        public void onSuccess()  {
            onSuccess(null);
        }

        @Override
        public void onSuccess(Object data) {
            // Success always carries code 0 and the message success; the 0 also keeps errCode out
            // of a JSON data object.
            dispatchCallback(true, 0, "success", data);
        }

        @Override
        public void onFail(int code, String msg) {
            reportResult(code, msg, null);
        }

        @Override
        public void reportResult(int code, String msg, Object data) {
            dispatchCallback(false, code, msg, data);
        }

        @Override
        public void reportResponse(BridgeResponse resp) {
            // A null response sends nothing and does not release the serial executor.
            if (resp != null) {
                dispatchCallback(resp.isSuccess(), resp.getCode(), resp.getMsg(), resp.getData());
            }
        }

        public String encodeResponse(BridgeResponse functionResp) {
            return buildPayload(functionResp.isSuccess(), functionResp.getCode(), functionResp.getMsg(), functionResp.getData());
        }

        /**
         * Example: a failure with code 7, message "bad" and no data gives res "0" and a data
         * object holding msg "bad" and errCode 7. A success with data "ok" gives res "1" and data
         * "ok", because strings, numbers, booleans and characters are placed as they are.
         */
        public final String buildPayload(boolean success, int errCode, String errMsg, Object data) {
            Object dataObject = null;
            try {
                if (data == null) {
                    dataObject = new JSONObject();
                } else if ((data instanceof JSONObject) || (data instanceof JSONArray)) {
                    dataObject = data;
                } else if ((data instanceof String) || (data instanceof Number) || (data instanceof Boolean) || (data instanceof Character)) {
                    dataObject = null;
                } else { // self define object
                    // Other objects are serialized by the responder's factory first, then by the
                    // host's registered converter. The text is reparsed only when it starts with {
                    // or [.
                    JsonConverter<Object, String> converter = converterFactory == null ? null : converterFactory.toStringConverter(data);
                    if (converter == null) {
                        converter = BridgeConfigManager.getInstance().getConfigByHost(sourceHost).findJsonConverter(data);
                    }
                    String dataJson = converter.convert(data);
                    if (dataJson != null && dataJson.startsWith("{")) {
                        dataObject = new JSONObject(dataJson);
                    } else if (dataJson != null && dataJson.startsWith("[")) {
                        dataObject = new JSONArray(dataJson);
                    }
                }
            } catch (Exception e) {
                Logger.error(JsFunctionInvoker.getTag(), e.getMessage());
            }
            JSONObject json = new JSONObject();
            try {
                if (dataObject instanceof JSONObject) {
                    // Try to fill the msg field in data
                    JSONObject data2 = (JSONObject) dataObject;
                    // Existing msg or errCode fields in the data are kept; msg is added only on
                    // failure, and errCode only when it is nonzero.
                    if (!data2.has("msg") && !success) {
                        data2.put("msg", errMsg);
                    }
                    if (!data2.has("errCode") && errCode != 0) {
                        data2.put("errCode", errCode);
                    }
                }
                json.put("res", success ? "1" : "0");
                json.put("data", dataObject == null ? data : dataObject);
                return json.toString();
            } catch (Exception e) {
                Logger.error(JsFunctionInvoker.getTag(), e.getMessage());
            }
            // Null is returned only if building the JSON failed.
            return null;
        }

        public void dispatchCallback(boolean success, int errCode, String errMsg, Object data) {
            MessageSink bridgeEvaluator = evaluatorRef.get();
            if (bridgeEvaluator == null) {
                releaseExecutor();
                return;
            }
            String payload = buildPayload(success, errCode, errMsg, data);
            // The callback key is quoted as a JSON string, so a null key becomes "null". The call
            // is guarded so that nothing runs when the page lacks the named object.
            bridgeEvaluator.send(String.format("if(window.%s) {window.%s.__callback(%s, %s);}", objectName, objectName, JSONObject.quote(String.valueOf(callbackKey)), payload));
            releaseExecutor();
        }

        public final void releaseExecutor() {
            if (executorRef != null) {
                SerialExecutor serialTaskExecutor = executorRef.get();
                if (serialTaskExecutor != null) {
                    serialTaskExecutor.scheduleNext();
                }
            }
        }

        public void setExecutor(SerialExecutor serialExecutor) {
            this.executorRef = new WeakReference<>(serialExecutor);
        }


    }
}

/*
 * Receives JavaScript calls through three JavascriptInterface methods, each taking a JSON string.
 * It extracts the routing fields and forwards them to a Bridge, by default a JsFunctionInvoker for
 * the same source. Malformed JSON is reported to the host's error handler, and each method then
 * behaves differently. Construction looks up the host's config, so the host must be registered in
 * BridgeConfigManager first.
 */
package app.bridge.core;

import android.webkit.JavascriptInterface;

import app.api.BridgeSource;
import app.bridge.BridgeException;
import bridge.Bridge;
import bridge.MessageSink;
import bridge.Plugin;
import bridge.ResultCallback;
import util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Js call Android start class.
 */
public final class JsBridge implements Plugin {
    public static final String TAG = "r";
    public final BridgeSource bridgeSource;
    public final Bridge functionInvoker;
    public final ResultCallback<Throwable> errorListener;

    public JsBridge(BridgeSource bridgeSource, MessageSink bridgeEvaluator) {
        this(bridgeSource, new JsFunctionInvoker(bridgeSource, bridgeEvaluator));
    }

    public JsBridge(BridgeSource bridgeSource, Bridge functionInvoker) {
        this.bridgeSource = bridgeSource;
        this.functionInvoker = functionInvoker;
        // The host's error handler may be null; each report below checks for that before use.
        errorListener = BridgeConfigManager.getInstance().getConfigByHost(bridgeSource.sourceHost()).errorHandler;
    }

    @Override
    public Bridge getBridge() {
        return functionInvoker;
    }

    @Override
    public void release() {
        // Builds an interceptor chain from the host config and releases the invoker's sink through
        // it.
        BridgeConfigManager.getInstance().getConfig(bridgeSource)
            .newInterceptorChain(bridgeSource).release(functionInvoker.getSink());
    }

    @JavascriptInterface
    public void bridgeInvoke(String params) {
        Logger.debug(TAG, "bridgeInvoke:" + params);
        if (functionInvoker != null) {
            String callbackKey = null;
            String methodName = null;
            String content = null;
            try {
                JSONObject object = new JSONObject(params);
                // optString yields an empty string for missing keys, so an absent action still
                // dispatches under "" and ends as not found. A missing or JSON-null param becomes
                // null content.
                callbackKey = object.optString("callbackKey");
                methodName = object.optString("action");
                content = object.isNull("param") ? null : object.optString("param");
            } catch (JSONException e) {
                if (errorListener != null) {
                    BridgeException exp = new BridgeException(BridgeException.PARAM_ERROR, e.getMessage(), e, null, params);
                    errorListener.onResult(exp);
                }
            }
            // methodName stays null only when parsing failed, so bad JSON is reported but never
            // dispatched.
            if (methodName != null) {
                functionInvoker.dispatch(methodName, callbackKey, content);
            }
        }
    }

    @JavascriptInterface
    public void nativeEvent(String params) {
        Logger.debug(TAG, "nativeEvent:" + params);
        if (functionInvoker != null) {
            String id = null;
            String event = null;
            try {
                JSONObject object = new JSONObject(params);
                id = object.optString("id");
                event = object.optString("name");
            } catch (JSONException e) {
                if (errorListener != null) {
                    BridgeException exp = new BridgeException(BridgeException.PARAM_ERROR, e.getMessage(), e, null, params);
                    errorListener.onResult(exp);
                }
            }
            if (event != null) {
                // The whole original JSON is passed as content, keyed by the event id, rather than
                // a nested param field.
                functionInvoker.dispatch(event, id, params);
            }
        }
    }

    @JavascriptInterface
    public void subscribeEvent(String params) {
        Logger.debug(TAG, "subscribeEvent:" + params);
        if (functionInvoker != null) {
            String id = null;
            try {
                JSONObject object = new JSONObject(params);
                id = object.optString("id");
            } catch (JSONException e) {
                if (errorListener != null) {
                    BridgeException exp = new BridgeException(BridgeException.PARAM_ERROR, e.getMessage(), e, null, params);
                    errorListener.onResult(exp);
                }
            }
            // Dispatched even when parsing failed, in that case with a null id. It always uses the
            // fixed eventBus action with the whole JSON as content.
            functionInvoker.dispatch("eventBus", id, params);
        }
    }

    @Override
    public String getName() {
        return "android";
    }
}

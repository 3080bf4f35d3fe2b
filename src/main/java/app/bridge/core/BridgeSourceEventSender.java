/*
 * Sends a native event to the page by evaluating a script that calls __fire on the bridge object
 * named in the source's config, passing a client id and the value as JSON.
 */
package app.bridge.core;

import app.api.BridgeSource;
import app.api.EventSender;
import bridge.MessageSink;
import util.Logger;

import org.json.JSONObject;

public final class BridgeSourceEventSender implements EventSender {
    public final String sourceHost;
    public final String callbackName;
    public final MessageSink evaluator;

    public BridgeSourceEventSender(BridgeSource bridgeSource, MessageSink bridgeEvaluator) {
        sourceHost = bridgeSource.sourceHost();
        evaluator = bridgeEvaluator;
        callbackName = BridgeConfigManager.getInstance().getConfig(bridgeSource).bridgeObjectName;
    }

    @Override
    public void send(String clientId, Object value) {
        if (null != evaluator) {
            try {
                String eventData;
                // A null value is sent as {}.
                if (null == value) {
                    eventData = new JSONObject().toString();
                } else {
                    eventData = BridgeConfigManager.getInstance().getConfigByHost(sourceHost).findJsonConverter(value).convert(value);
                }
                // Example: bridge jsb, id e_1 and payload {"a":1} give if(window.jsb)
                // {window.jsb.__fire('e_1', {"a":1});}, which does nothing before the bridge
                // object exists.
                String script = String.format("if(window.%s) {"
                                + "window.%s.__fire('%s', %s);"
                                + "}"
                        , callbackName, callbackName, clientId, eventData);
                evaluator.send(script);
            } catch (Exception e) {
                Logger.error("BridgeSourceEventSender", "send event error " + e.getMessage());
            }
        }
    }
}

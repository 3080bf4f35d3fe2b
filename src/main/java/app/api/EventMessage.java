package app.api;

import org.json.JSONObject;

import app.bridge.event.EventJson;

/**
 * A native event the page subscribes to by name ({@code nativeEvent} on/once/off).
 *
 * @param <T> the decoded type of the subscription's "param"
 */
public abstract class EventMessage<T> implements JsFunction<EventMessage.EventParams<T>> {

    /** Registers or removes the page's listener. */
    public BridgeResponse handle(BridgeSource source, EventParams<T> params) {
        // Every action is answered with success; the controller decides what on, once or off does.
        source.eventController().onMessage(params);
        return BridgeResponse.success();
    }

    @Override
    public void invoke(BridgeSource source, EventParams<T> params, BridgeCallback callback) {
        // The async form answers at once with the same response as the synchronous one.
        callback.reportResponse(handle(source, params));
    }

    @Override
    public BridgeResponse invokeSync(BridgeSource source, EventParams<T> params) {
        return handle(source, params);
    }

    /** The data the page's listener reads: {"eventData": data}. */
    public static JSONObject of(Object data) {
        // Null stays null rather than JSONObject.NULL, which wrap would return for it.
        return EventJson.wrapEventData(data == null ? null : JSONObject.wrap(data));
    }

    /**
     * Instance form of of, so a subclass can change the shape of the posted data.
     */
    public JSONObject wrap(Object post) {
        return of(post);
    }

    /** One nativeEvent / subscribeEvent message from the page. */
    public static class EventParams<T> {
        public final String name;
        public final String action;
        public final boolean once;
        public final String callbackId;
        /** The "post" value of a trigger. */
        public final Object data;
        /** The decoded "param". */
        public final T json;

        public EventParams(String name, String action, boolean once, String callbackId, Object data, T json) {
            this.name = name;
            this.action = action;
            this.once = once;
            this.callbackId = callbackId;
            this.data = data;
            this.json = json;
        }
    }
}

package app.jsapi.device;

import app.bridge.event.BaseBridgeHandler;
import app.bridge.core.api.BridgeResponse;
import app.bridge.core.api.BridgeSource;

import org.json.JSONObject;

public class HideScrollbarAction extends BaseBridgeHandler<JSONObject> {

    @Override
    public BridgeResponse handle(BridgeSource src, JSONObject args) {
        // Affects only the vertical scrollbar of the source view. It stays hidden until
        // showScrollbar runs.
        src.uiController().sourceView().setVerticalScrollBarEnabled(false);
        return BridgeResponse.success();
    }

    @Override
    public String getName() {
        return "hideScrollbar";
    }
}

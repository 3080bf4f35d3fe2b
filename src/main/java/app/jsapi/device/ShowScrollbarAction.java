package app.jsapi.device;

import app.bridge.event.BaseBridgeHandler;
import app.bridge.core.api.BridgeResponse;
import app.bridge.core.api.BridgeSource;

import org.json.JSONObject;

public class ShowScrollbarAction extends BaseBridgeHandler<JSONObject> {

    @Override
    public BridgeResponse handle(BridgeSource src, JSONObject args) {
        // Affects only the vertical scrollbar of the source view. Undoes hideScrollbar.
        src.uiController().sourceView().setVerticalScrollBarEnabled(true);
        return BridgeResponse.success();
    }

    @Override
    public String getName() {
        return "showScrollbar";
    }
}

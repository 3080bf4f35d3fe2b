/*
 * Turns off the vertical scrollbar of the view held by the source's UI controller and replies
 * success; showScrollbar turns it back on.
 */
package app.jsapi.device;

import app.bridge.event.BaseBridgeHandler;
import app.api.BridgeResponse;
import app.api.BridgeSource;

import org.json.JSONObject;

public class HideScrollbarAction extends BaseBridgeHandler<JSONObject> {

    @Override
    public BridgeResponse handle(BridgeSource src, JSONObject args) {
        src.uiController().sourceView().setVerticalScrollBarEnabled(false);
        return BridgeResponse.success();
    }

    @Override
    public String getName() {
        return "hideScrollbar";
    }
}

/*
 * Turns the vertical scrollbar back on for the view held by the source's UI controller and replies
 * success, undoing hideScrollbar.
 */
package app.jsapi.device;

import app.bridge.event.BaseBridgeHandler;
import app.api.BridgeResponse;
import app.api.BridgeSource;

import org.json.JSONObject;

public class ShowScrollbarAction extends BaseBridgeHandler<JSONObject> {

    @Override
    public BridgeResponse handle(BridgeSource src, JSONObject args) {
        src.uiController().sourceView().setVerticalScrollBarEnabled(true);
        return BridgeResponse.success();
    }

    @Override
    public String getName() {
        return "showScrollbar";
    }
}

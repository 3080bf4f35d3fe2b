/*
 * Tells the calling page which JavaScript bridge functions it can use. Each name in the jsApiList
 * argument is first mapped through renameAPIKeys, then looked up in the set of function names the
 * Bridge reports for this source. The reply is a JSON object mapping each looked-up name to true
 * or false.
 */
package app.jsapi.device;

import app.bridge.Bridge;
import app.bridge.event.BaseBridgeHandler;
import app.api.BridgeResponse;
import app.api.BridgeSource;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckJsApiAction extends BaseBridgeHandler<JSONObject> {

    @Override
    public BridgeResponse handle(BridgeSource src, JSONObject args) {
        JSONObject renameJsApiKeys = args.optJSONObject("renameAPIKeys");
        JSONArray jsApiListArgs = args.optJSONArray("jsApiList");
        // An absent or empty jsApiList is rejected with code 10001 before any lookup happens.
        if (jsApiListArgs == null || jsApiListArgs.length() == 0) {
            return BridgeResponse.error(10001, "jsApiList 不可为空");
        }
        if (renameJsApiKeys == null) {
            renameJsApiKeys = new JSONObject();
        }
        Set<String> functionNames = Bridge.getFunctionNames(src);

        Map<String, Boolean> hasJsApiMap = new HashMap<>();
        for (int i = 0; i < jsApiListArgs.length(); i++) {
            String jsApiName = jsApiListArgs.optString(i);
            // Using the name itself as the fallback leaves names missing from renameAPIKeys
            // unchanged, so {"a":"b"} turns a request for a into a check of b. The reply key is
            // the renamed name, and duplicate names collapse into one entry.
            String renamedJsApiName = renameJsApiKeys.optString(jsApiName, jsApiName);
            hasJsApiMap.put(renamedJsApiName, functionNames.contains(renamedJsApiName));
        }
        return BridgeResponse.successWithData(new JSONObject(hasJsApiMap));
    }

    @Override
    public String getName() {
        return "checkJsApi";
    }
}

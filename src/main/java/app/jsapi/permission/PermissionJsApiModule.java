/*
 * Supplies the bridge with the checkPermissions and requestPermission handlers, building a new
 * list with new handler instances on each call.
 */
package app.jsapi.permission;

import app.bridge.event.JsApiProvider;
import app.api.JsFunction;

import java.util.ArrayList;
import java.util.List;

public class PermissionJsApiModule extends JsApiProvider {

    @Override
    public List<JsFunction<?>> getFunctions() {
        List<JsFunction<?>> jsFunctions = new ArrayList<>();
        jsFunctions.add(new CheckPermissionsAction());
        jsFunctions.add(new RequestPermissionAction());
        return jsFunctions;
    }
}

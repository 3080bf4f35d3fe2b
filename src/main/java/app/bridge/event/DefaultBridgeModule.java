/*
 * Supplies the bridge with its default JavaScript-callable functions: clipboard read and write,
 * app and page lifecycle events, shake, the event bus, install state, phone, settings and screen
 * actions, and app handlers. It inherits its name from JsApiProvider, so these functions are
 * published under the host that BridgeConfig holds. Each call to getFunctions builds a fresh list
 * of new instances, except for the event bus, which is the shared singleton.
 */
package app.bridge.event;

import app.api.JsFunction;
import app.api.JsonConverter;
import app.bridge.event.handlers.AppEnterBackgroundHandler;
import app.bridge.event.handlers.AppExitHandler;
import app.bridge.event.handlers.ExportLogsHandler;
import app.bridge.event.handlers.GetSystemInfoHandler;
import app.jsapi.device.AppEnterBackgroundModule;
import app.jsapi.device.AppEnterForegroundModule;
import app.jsapi.device.CheckJsApiAction;
import app.jsapi.device.ClipboardReadModule;
import app.jsapi.device.ClipboardWriteModule;
import app.jsapi.device.DeviceShakeModule;
import app.jsapi.device.EventBusModule;
import app.jsapi.device.GetScreenBrightnessAction;
import app.jsapi.device.HideScrollbarAction;
import app.jsapi.device.InstallStateModule;
import app.jsapi.device.MakePhoneCallAction;
import app.jsapi.device.OpenSettingsPageAction;
import app.jsapi.device.PagePauseModule;
import app.jsapi.device.PageResumeModule;
import app.jsapi.device.PreventScreenshotAction;
import app.jsapi.device.SetKeepScreenOnAction;
import app.jsapi.device.SetScreenBrightnessAction;
import app.jsapi.device.ShowScrollbarAction;

import java.util.ArrayList;
import java.util.List;

public class DefaultBridgeModule extends JsApiProvider {

  @Override
  public List<JsFunction<?>> getFunctions() {
    // A new list and new handler objects on each call, so state that event modules keep in their
    // own fields, such as cached callbacks, is not shared between lists.
    List<JsFunction<?>> list = new ArrayList<>();
    list.add(new ClipboardReadModule());
    list.add(new ClipboardWriteModule());
    // The singleton, so every returned list shares one subscriber table, and a trigger reaches
    // subscribers registered through any list.
    list.add(EventBusModule.getInstance());
    list.add(new AppEnterBackgroundModule());
    list.add(new AppEnterForegroundModule());
    list.add(new DeviceShakeModule());
    list.add(new PagePauseModule());
    list.add(new PageResumeModule());
    list.add(new InstallStateModule());
    list.add(new CheckJsApiAction());
    list.add(new MakePhoneCallAction());
    list.add(new OpenSettingsPageAction());
    list.add(new PreventScreenshotAction());
    list.add(new GetScreenBrightnessAction());
    list.add(new SetScreenBrightnessAction());
    list.add(new SetKeepScreenOnAction());
    list.add(new HideScrollbarAction());
    list.add(new ShowScrollbarAction());
    list.add(new AppEnterBackgroundHandler());
    list.add(new AppExitHandler());
    list.add(new ExportLogsHandler());
    list.add(new GetSystemInfoHandler());
    return list;
  }

  @Override
  public JsonConverter.ConverterFactory getFactory() {
    // Returns null, the same value JsApiProvider already returns, so no converter factory is
    // supplied.
    return null;
  }
}

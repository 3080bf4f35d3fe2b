/*
 * Base provider that takes its name from the host in BridgeConfig and returns null for the
 * converter factory.
 */
package app.bridge.event;

import app.api.FunctionProvider;
import app.api.JsonConverter;
import app.bridge2.BridgeConfig;

public abstract class JsApiProvider implements FunctionProvider {

  @Override
  public String getName() {
    return BridgeConfig.INSTANCE.getHost();
  }

  @Override
  public JsonConverter.ConverterFactory getFactory() {
    return null;
  }

}

package app.bridge.event;

import app.kit.bridge.core.FunctionProvider;
import app.kit.bridge.core.JsonConverter;
import app.bridge2.BridgeConfig;

public abstract class JsApiProvider implements FunctionProvider {

  @Override
  public String getHost() {
    return BridgeConfig.getHost();
  }

  @Override
  public JsonConverter.ConverterFactory getConverterFactory() {
    return null;
  }

}

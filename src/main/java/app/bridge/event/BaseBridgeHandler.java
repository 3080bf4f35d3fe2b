package app.bridge.event;

import app.kit.bridge.core.BridgeParamHandler;

public abstract class BaseBridgeHandler<T> extends BridgeParamHandler<T> {

}

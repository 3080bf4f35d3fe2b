/*
 * Abstract base that adds nothing to BridgeParamHandler; several device handlers extend it.
 */
package app.bridge.event;

import app.api.BridgeParamHandler;

public abstract class BaseBridgeHandler<T> extends BridgeParamHandler<T> {

}

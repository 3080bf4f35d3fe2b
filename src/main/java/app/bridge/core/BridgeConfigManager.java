/*
 * Holds the process-wide bridge setup: one shared instance maps each source host to its
 * BridgeConfig, creates JsBridge plugins and answers debug-mode queries. A host must be registered
 * before any lookup, because getConfigByHost throws instead of returning null.
 */
package app.bridge.core;

import android.annotation.SuppressLint;
import android.content.Context;

import app.api.BridgeSource;
import app.bridge.BridgeConfig;
import bridge.MessageSink;
import bridge.Plugin;
import util.AndroidUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BridgeConfigManager {
  public final Map<String, BridgeConfig> configs = new HashMap<>();
  @SuppressLint("StaticFieldLeak")
  public Context context;
  public Boolean isDebug;

  public static BridgeConfigManager getInstance() {
    return SingletonHolder.getInstance();
  }

  public Plugin createBridge(BridgeSource source, MessageSink evaluator) {
    return new JsBridge(source, evaluator);
  }

  public BridgeConfig getConfig(BridgeSource source) {
    String sourceHost = source.sourceHost();
    return getConfigByHost(sourceHost);
  }

  /**
   * Throws a NullPointerException that names the host when no config was registered for it. The
   * JsBridge and JsFunctionInvoker constructors call this, so they fail at creation for unknown
   * hosts.
   */
  public BridgeConfig getConfigByHost(String sourceHost) {
    BridgeConfig config = configs.get(sourceHost);
    if (config == null) {
      throw new NullPointerException("can not find host[" + sourceHost + "] config, please " +
          "add first");
    }
    return config;
  }

  /**
   * A second config for the same host replaces the first.
   */
  public void register(BridgeConfig config) {
    String host = config.sourceHost;
    configs.put(host, config);
  }

  /**
   * Returns a fresh empty set when no function registry exists for the host.
   */
  public Set<String> getFunctionNames(String sourceHost, String provider) {
    BridgeFunctionRegistry registry = BridgeFunctionRegistry.findBySourceHost(sourceHost);
    return registry == null ? new HashSet<String>() : registry.getProviderFunctionNames(provider);
  }

  @SuppressLint("StaticFieldLeak")
  public static final class SingletonHolder {
    public static final BridgeConfigManager INSTANCE = new BridgeConfigManager();

    public static BridgeConfigManager getInstance() {
      return INSTANCE;
    }
  }

  /**
   * Computed once from the stored context unless setDebugMode set it first; in that case
   * setContext must run before the first call.
   */
  public boolean isDebug() {
    if (isDebug == null) {
      isDebug = AndroidUtils.isDebuggable(this.context);
    }
    return isDebug;
  }

  public void setContext(Context context) {
    this.context = context.getApplicationContext();
  }

  public void setDebugMode(boolean isDebug) {
    this.isDebug = isDebug;
  }
}

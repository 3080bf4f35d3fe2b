/*
 * Static entry point that forwards every call to the BridgeConfigManager singleton. init must run
 * first: it stores the application context and registers one BridgeConfig per source host. The
 * lookups for configs, bridges and JS function names are keyed by host string, and each
 * BridgeSource overload only takes the host from sourceHost().
 */
package app.bridge;

import android.content.Context;
import android.text.TextUtils;

import app.api.BridgeSource;
import app.bridge.core.BridgeConfigManager;
import bridge.MessageSink;
import bridge.Plugin;

import java.util.Set;

/**
 * Bridge入口
 */
public final class Bridge {


    /**
     * 初始化{@link BridgeConfig}配置
     *
     * 如果项目中有多个源, 所以需要同时注册每个源的{@link BridgeConfig}配置
     */
    public static void init(Context context,BridgeConfig... configs){
        // The application context is stored instead of the given one, so an Activity passed here
        // is not the one kept; isInitialized later tests this stored context.
        BridgeConfigManager.getInstance().setContext(context.getApplicationContext());
        for (BridgeConfig config : configs) {
            // Each config is checked inside the loop, so configs earlier in the array are already
            // registered when a later one with an empty or null host throws.
            if(TextUtils.isEmpty(config.sourceHost)){
                throw new IllegalArgumentException("BridgeConfig#bridgeSourceHost 需指定值");
            }
            BridgeConfigManager.getInstance()
                               .register(config);
        }
    }

    /**
     * 为{@link BridgeSource}创建源的桥梁
     */
    public static Plugin createBridge(BridgeSource source, MessageSink messageSink)
    {
        return BridgeConfigManager.getInstance().createBridge(source, messageSink);
    }

    /**
     * 获取{@link BridgeSource} 的 {@link BridgeConfig}配置
     */
    public static BridgeConfig getConfig(BridgeSource source){
        // A source whose sourceHost() returns a host that was never registered gets whatever the
        // manager returns for an unknown host.
        return getConfigForHost(source.sourceHost());
    }

    /**
     * 获取对应源的{@link BridgeConfig}配置
     */
    public static BridgeConfig getConfigForHost(String sourceHost){
        return BridgeConfigManager.getInstance().getConfigByHost(sourceHost);
    }

    /**
     * 获取当前源JsFunction名称
     */
    public static Set<String> getFunctionNames(BridgeSource source){
        return getFunctionNamesForHost(source.sourceHost());
    }

    /**
     * 获取当前源JsFunction名称
     */
    public static Set<String> getFunctionNamesForHost(String sourceHost){
        // A null provider name is passed here so that every function name of the host is
        // requested.
        return findFunctionNames(sourceHost,null);
    }

    /**
     * 查询当前源指定提供者的JsFunction名称
     */
    public static Set<String> findFunctionNames(String sourceHost,String provider){
        return BridgeConfigManager.getInstance()
                .getFunctionNames(sourceHost,provider);
    }


    public static boolean isInitialized(){
        // Only the stored context counts here, so a call to init with no configs still reports the
        // bridge as initialized.
        return BridgeConfigManager.getInstance().context != null;
    }

    /**
     * 设置是否 debug 模式
     */
    public static void setDebugMode(boolean isDebugMode){
        BridgeConfigManager.getInstance().setDebugMode(isDebugMode);
    }

}

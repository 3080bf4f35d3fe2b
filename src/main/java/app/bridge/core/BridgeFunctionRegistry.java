/*
 * Builds, for one bridge source, the table of script-callable functions that providers found
 * through ServiceLoader offer, and checks each function against that source's config. getInstance
 * caches one registry per source in a weak map, so a cache entry goes away once its source is
 * collected. findInstance and findBySourceHost only look a registry up and never create one. The
 * constructor stores each accepted function under its own name, where same-named overrides are
 * kept sorted by priority, and also records the name under its provider so names can be listed per
 * provider.
 */
package app.bridge.core;

import android.text.TextUtils;

import app.api.BridgeSource;
import app.api.FunctionProvider;
import app.api.JsFunction;
import app.api.OverrideFunction;
import app.api.Priority;
import app.bridge.BridgeConfig;
import util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.WeakHashMap;

public final class BridgeFunctionRegistry{
    public final static String TAG = "z";
    public final Map<String, List<FunctionParser>> functionsByName = new HashMap<>();
    public final Map<String, Set<String>> functionNamesByProvider = new HashMap<>();

    /**
     * Weak keys drop a registry once its source is collected; the map has no locking of its own.
     */
    public final static WeakHashMap<BridgeSource, BridgeFunctionRegistry> instances
            = new WeakHashMap<>();
    @SuppressWarnings("WeakerAccess")
    public static BridgeFunctionRegistry getInstance(BridgeSource source) {
        BridgeFunctionRegistry instance = instances.get(source);
        if (instance == null) {
            instance = new BridgeFunctionRegistry(source);
            instances.put(source, instance);
        }
        return instance;
    }

    @SuppressWarnings("WeakerAccess")
    public static BridgeFunctionRegistry findInstance(BridgeSource source) {
        return instances.get(source);
    }

    @SuppressWarnings("WeakerAccess")
    public static BridgeFunctionRegistry findBySourceHost(String host) {
        // Returns the registry of the first live source whose host is equal. With two sources on
        // one host, the result depends on iteration order, and a null host matches a source whose
        // host is also null.
        Iterator<BridgeSource> iterator = instances.keySet().iterator();
        while (iterator.hasNext()) {
            BridgeSource item  =  iterator.next();
            if (item != null) {
                if (TextUtils.equals(host,item.sourceHost())) {
                    return instances.get(item);
                }
            }
        }
        return null;
    }

    public BridgeFunctionRegistry(BridgeSource bridgeSource) {
        BridgeConfig config =
                BridgeConfigManager.getInstance().getConfig(bridgeSource);
        // customProviders, read from getProviders, exempts providers from the name-prefix rule
        // below; allowedProviders, read from getCustomProviders, is the allow-list of providers.
        List<String> customProviders = config.getProviders();
        List<String> allowedProviders = config.getCustomProviders();
        List<String> finalFunctions = config.getFinalFunctions();
        ServiceLoader<FunctionProvider> functionProviders = ServiceLoader.load(FunctionProvider.class);
        List<FunctionProvider> providerList = new ArrayList<>();
        for (FunctionProvider provider: functionProviders) {
            providerList.add(provider);
        }
        // Provider order decides who registers a name first, and so which later providers must
        // override it; without a comparator, ServiceLoader order stands.
        if (null != config.providerComparator) {
            Collections.sort(providerList, config.providerComparator);
        }

        String source = bridgeSource.sourceHost();
        for (FunctionProvider provider : providerList) {
            List<JsFunction<?>> functions = provider.getFunctions();
            // An empty allow-list admits every provider.
            if(!allowedProviders.isEmpty()&&!allowedProviders.contains(provider.getName())){
                Logger.debug(TAG, "host[%s] not support provider[%s]",source, provider.getName());
                continue;
            } else{
                for (JsFunction function : functions) {
                    String functionName = function.getName();
                    boolean isFunctionExists = functionsByName.containsKey(functionName);

                    // A name that is already taken may be registered again only by an
                    // OverrideFunction; the checks run in this order, so this error comes first.
                    if (isFunctionExists) {
                        if (!(function instanceof OverrideFunction)) {
                            throw new IllegalArgumentException(String.format("%s function %s is exists, if you want to override please implements IJSFunctionOverride", function, functionName));
                        }
                    }
                    Priority annotation = function.getClass().getAnnotation(Priority.class);
                    // A negative priority on a second registration is rejected; a missing
                    // annotation passes and sorts as -1.
                    if (isFunctionExists&&annotation != null&&annotation.priority() < 0) {
                        throw new IndexOutOfBoundsException(String.format("%s function priority must in [0, 100]", function));
                    }
                    if (finalFunctions.contains(functionName)&&(function instanceof OverrideFunction)) {
                        throw new IllegalArgumentException(String.format("function %s can not implements IJSFunctionOverride",functionName));
                    }
                    // A new name must start with its provider's name unless the provider is
                    // exempt: provider media may add mediaPlay but not play.
                    if (!isFunctionExists && (!customProviders.contains(provider.getName()) && !functionName.startsWith(provider.getName()))) {
                        throw new IllegalArgumentException(
                                String.format("function name %s must starts with %s", functionName, provider.getName()));
                    }

                    registerFunction(source, provider, function);
                    registerFunctionName(provider.getName(), functionName);
                }
            }
        }
    }
    public final void registerFunctionName(String provider, String functionName){
        Set<String> functionNames=functionNamesByProvider.get(provider);
        if(null==functionNames){
            functionNames=new HashSet<>();
            functionNamesByProvider.put(provider,functionNames);
        }
        functionNames.add(functionName);
    }
    public final void registerFunction(String sourceHost, FunctionProvider provider, JsFunction<?> function) {
        List<FunctionParser> entries = functionsByName.get(function.getName());
        if (entries == null) {
            entries = new ArrayList<>();
            functionsByName.put(function.getName(), entries);
        }
        entries.add(new FunctionParser(sourceHost, provider.getName(), function, provider.getFactory()));
        if(1 ==  entries.size()) { return; }
        // Sorts highest priority first; a function that is not an OverrideFunction, or has no
        // Priority annotation, counts as -1. Example: original (-1), override 10, override 50
        // sorts to 50, 10, original. The sort is stable, so ties keep registration order.
        Collections.sort(entries, (FunctionParser o1, FunctionParser o2) -> {
            Priority priority1 = o1.getFunction().getClass().getAnnotation(Priority.class);
            Priority priority2 = o2.getFunction().getClass().getAnnotation(Priority.class);
            int p1 = ((priority1 == null) || !(o1.getFunction() instanceof OverrideFunction)) ? -1 : priority1.priority();
            int p2 = ((priority2 == null) || !(o2.getFunction() instanceof OverrideFunction)) ? -1 : priority2.priority();
            return p2 - p1;
        });
        Logger.debug(TAG, "parserList:%s", entries);
    }

    public Set<String> getFunctionNames() {
        return  getProviderFunctionNames(null);
    }

    public Set<String> getProviderFunctionNames(String providerName){
        // A null or empty name returns the live key set of all functions; an unknown provider gets
        // a new empty set.
        if (TextUtils.isEmpty(providerName)) {
            return functionsByName.keySet();
        }
        Set<String> functionNames=functionNamesByProvider.get(providerName);
        if (functionNames==null) {
            functionNames=new HashSet<String>();
        }
        return functionNames;
    }

    /**
     * Null for an unknown name; otherwise the preferred handler comes first.
     */
    public List<FunctionParser> getFunctions(String functionName) {
        return functionsByName.get(functionName);
    }
}

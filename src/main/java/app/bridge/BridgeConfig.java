/*
 * Holds the immutable settings of one source host: JS object and call names, asset paths, user
 * agent, provider names, interceptors and JSON converter factories. A Builder gathers them, and
 * its constructor seeds defaults plus two values read from manifest meta-data keyed by the host.
 * The BridgeConfig constructor reads each builder field through the static getters. It wraps four
 * of the lists in read-only views. The converter lookups walk the factory list in order and return
 * the first non-null converter, optionally resuming after a given factory, which lets one factory
 * hand off to the ones behind it.
 */
package app.bridge;

import android.content.Context;
import android.text.TextUtils;

import app.api.BridgeSource;
import app.api.FunctionProvider;
import app.api.JsonConverter;
import app.bridge.core.DefaultConverterFactory;
import app.bridge.core.InterceptorChain;
import app.bridge.core.ScriptInjector;
import bridge.Filter;
import bridge.ResultCallback;
import util.AndroidUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class BridgeConfig {


    public final String sourceHost;
    public final String sourceTag;
    public final String apiVersion;
    public final String userAgent;
    public final String sourceType;

    public final String apiAssetsPath;
    public final String runtimeAssetsPath;

    public final String bridgeAssetsPath;
    public final String runtimeName;
    public final String bridgeObjectName;
    public final String bridgeCallName;

    public final  ResultCallback<Throwable> errorHandler;
    public final  Comparator<FunctionProvider> providerComparator;


    /**
     * Runs in insertion order and starts with the ScriptInjector added by the Builder constructor;
     * this list is the builder's own list, with no read-only wrapper.
     */
    public final List<Filter> interceptors;

    public final List<String> providers;

    /**
     * Searched front to back by the find methods; DefaultConverterFactory is added first by the
     * Builder constructor, so it is asked before factories added through addConverterFactory.
     */
    public final List<JsonConverter.ConverterFactory> converterFactories;

    public final List<String> customProviders;

    /**
     * The Builder has no adder for this list, so it stays empty unless the builder's public
     * finalFunctions list is filled directly.
     */
    public final List<String> finalFunctions;

    public List<String> getFinalFunctions() {
        return finalFunctions;
    }

    public List<String> getProviders() {
        return providers;
    }


    public Filter.Subscription newInterceptorChain(BridgeSource bridgeSource){
        // Each call builds a new InterceptorChain object over the shared interceptor list for the
        // given source.
        return new InterceptorChain(interceptors, bridgeSource);
    }

    public List<String> getCustomProviders() {
        return customProviders;
    }

    public JsonConverter<Object, String> findJsonConverterAfter(JsonConverter.ConverterFactory start, Object param) {
        List<JsonConverter.ConverterFactory> factories = converterFactories;
        // When start is null or not in the list, indexOf gives -1 (provided no null factory was
        // added), so the scan starts at 0; with factories [Default, A, B] and start A, the scan
        // starts at 2 and only B is asked.
        for (int i = factories.indexOf(start) + 1, size = factories.size(); i < size; i++) {
            JsonConverter<Object, String> converter = factories.get(i).toStringConverter(param);
            if (converter != null) {return converter;}
        }
        // Reached when no factory after start returns a converter; the message names the param's
        // class, or shows empty brackets for a null param.
        throw new IllegalArgumentException("can not find["
                + (null == param ? "" : param.getClass().getName())
                + "]jsonConverter");
    }

    public JsonConverter<Object, String> findJsonConverter(Object param) {
        // A null start makes the search cover every factory from the first.
        return findJsonConverterAfter(null, param);
    }

    public JsonConverter<String, ?> findParamConverterAfter(JsonConverter.ConverterFactory start, Type paramType) {
        List<JsonConverter.ConverterFactory> factories = converterFactories;
        for (int i = factories.indexOf(start) + 1, size = factories.size(); i < size; i++) {
            // Works like findJsonConverterAfter, but asks each factory for a decoder from String
            // to the given Type instead of an encoder.
            JsonConverter<String, ?> converter = factories.get(i).createDecoder(paramType);
            if (converter != null) {return converter;}
        }
        throw new IllegalArgumentException("can not find [" + paramType + "] paramConverter");
    }

    public JsonConverter<String, ?> findParamConverter(Type paramType) {
        return findParamConverterAfter(null, paramType);
    }


    public BridgeConfig(Builder builder){
        this.sourceHost = Builder.getSourceHost(builder);
        this.userAgent = Builder.getUserAgent(builder);
        this.interceptors = Builder.getInterceptors(builder);
        // Collections.unmodifiableList returns a read-only view over the builder's list rather
        // than a copy, so this config reflects the builder's later changes to that list.
        this.providers = Collections.unmodifiableList(Builder.getProviders(builder));
        this.customProviders = Collections.unmodifiableList(Builder.getCustomProviders(builder));
        this.converterFactories = Collections.unmodifiableList(Builder.getConverterFactories(builder));
        this.finalFunctions = Collections.unmodifiableList(Builder.getFinalFunctions(builder));
        this.sourceTag = Builder.getSourceTag(builder);
        this.apiVersion = Builder.getApiVersion(builder);
        this.sourceType = Builder.getSourceType(builder);
        this.apiAssetsPath = Builder.getApiAssetsPath(builder);
        this.runtimeAssetsPath = Builder.getRuntimeAssetsPath(builder);
        this.runtimeName = Builder.getRuntimeName(builder);
        this.bridgeAssetsPath = Builder.getBridgeAssetsPath(builder);
        this.bridgeObjectName = Builder.getBridgeObjectName(builder);
        this.bridgeCallName = Builder.getBridgeCallName(builder);
        this.errorHandler = Builder.getErrorHandler(builder);
        this.providerComparator = Builder.getProviderComparator(builder);
    }

    public static final class Builder{
        public String apiAssetsPath;
        public String runtimeAssetsPath;
        public String bridgeAssetsPath;
        public String runtimeName;
        public String bridgeObjectName;
        public String bridgeCallName;

        public  ResultCallback<Throwable> errorHandler;
        public  Comparator<FunctionProvider> providerComparator;

        public final String sourceHost;
        public String userAgent;
        public String sourceType;
        public String sourceTag;
        public String apiVersion;

        public final List<Filter> interceptors = new ArrayList<>();
        public final List<JsonConverter.ConverterFactory> converterFactories = new ArrayList<>();
        public final List<String> providers = new ArrayList<>();
        public final List<String> customProviders = new ArrayList<>();
        public final List<String> finalFunctions = new ArrayList<>();

        /**
         * Meta-data keys are the host plus a suffix; for host "shop", the user agent comes from
         * "shop_BRIDGE_USER_AGENT" and the source type from "shop_BRIDGE_SOURCE_TYPE".
         */
        public Builder(Context context,String sourceHost){
            this.sourceHost = sourceHost;
            this.userAgent = AndroidUtils.getMetaData(context,sourceHost+"_BRIDGE_USER_AGENT");
            this.sourceType = AndroidUtils.getMetaData(context,sourceHost+"_BRIDGE_SOURCE_TYPE");
            this.bridgeCallName = "dgBridgeCall";
            this.bridgeObjectName = "dgBridge";
            this.runtimeName = "dgRuntime";
            // "fwz" is seeded into both provider lists, so later add calls that pass it are
            // ignored as duplicates.
            this.providers.add("fwz");
            this.customProviders.add("fwz");
            this.interceptors.add(new ScriptInjector());
            this.converterFactories.add(new DefaultConverterFactory());
        }

        /**
         * 指定的接口文件路径
         */
        public Builder setApiAssetsPath(String bridgeApiAssetsPath){
            this.apiAssetsPath = bridgeApiAssetsPath;
            return this;
        }

        /**
         * 设置 UserAgent 后缀
         */
        public Builder setUserAgentSuffix(String bridgeUserAgentSuffix){
            // The value read from meta-data is overwritten entirely, not extended.
            this.userAgent = bridgeUserAgentSuffix;
            return this;
        }

        /**
         * 添加自定义{@link JsonConverter.ConverterFactory}
         */
        public Builder addConverterFactory(JsonConverter.ConverterFactory converterFactory){
            // The duplicate check uses equals, so re-adding a factory keeps its first position,
            // and lookup order stays the order of first addition.
            if(!this.converterFactories.contains(converterFactory)) {
                this.converterFactories.add(converterFactory);
            }
            return this;
        }

        /**
         * 添加自定义{@link Filter}
         */
        public Builder addInterceptor(Filter interceptor){
            // Works like addConverterFactory: an interceptor that is already present keeps its
            // place in the chain.
            if(!this.interceptors.contains(interceptor)) {
                this.interceptors.add(interceptor);
            }
            return this;
        }

        /**
         * 添加JsApi 提供者名称
         */
        public Builder addProviders(String ... providers){
            // Null and empty names are skipped because TextUtils.isEmpty is true for both, and
            // duplicates are dropped; addProviders("a", "", "fwz", "a") on a fresh builder leaves
            // [fwz, a].
            for (String provider : providers) {
                if(!TextUtils.isEmpty(provider)) {
                    if(!this.providers.contains(provider)){
                        this.providers.add(provider);
                    }
                }
            }

            return this;
        }

        /**
         * 添加JsApi 自定义提供者名称
         */
        public Builder addCustomProviders(String ... providers){
            // Applies the same skipping and duplicate rules as addProviders, but to the custom
            // provider list.
            for (String provider : providers) {
                if(!TextUtils.isEmpty(provider)) {
                    if(!this.customProviders.contains(provider)){
                        this.customProviders.add(provider);
                    }
                }
            }
            return this;
        }

        public BridgeConfig build(){
            // build can be called more than once; the configs it returns share the builder's lists
            // through their views.
            return new BridgeConfig(this);
        }

        public static String getSourceHost(Builder builder) {
            return builder.sourceHost;
        }

        public static String getUserAgent(Builder builder) {
            return builder.userAgent;
        }

        public static String getApiAssetsPath(Builder builder) {
            return builder.apiAssetsPath;
        }

        public static String getRuntimeAssetsPath(Builder builder) {
            return builder.runtimeAssetsPath;
        }

        public static String getBridgeAssetsPath(Builder builder) {
            return builder.bridgeAssetsPath;
        }

        public static String getRuntimeName(Builder builder) {
            return builder.runtimeName;
        }

        public static String getBridgeObjectName(Builder builder) {
            return builder.bridgeObjectName;
        }

        public static String getBridgeCallName(Builder builder) {
            return builder.bridgeCallName;
        }

        /**
         * This getter and getProviderComparator return raw types, so the constructor assigns them
         * to its generic fields through an unchecked conversion.
         */
        public static ResultCallback getErrorHandler(Builder builder) {
            return builder.errorHandler;
        }

        public static Comparator getProviderComparator(Builder builder) {
            return builder.providerComparator;
        }

        public static List<Filter> getInterceptors(Builder builder) {
            return builder.interceptors;
        }

        public static List<String> getProviders(Builder builder) {
            return builder.providers;
        }

        public static List<String> getCustomProviders(Builder builder) {
            return builder.customProviders;
        }

        public static List<JsonConverter.ConverterFactory> getConverterFactories(Builder builder) {
            return builder.converterFactories;
        }

        public static List<String> getFinalFunctions(Builder builder) {
            return builder.finalFunctions;
        }

        public static String getSourceTag(Builder builder) {
            return builder.sourceTag;
        }

        public static String getApiVersion(Builder builder) {
            return builder.apiVersion;
        }

        public static String getSourceType(Builder builder) {
            return builder.sourceType;
        }
    }

}

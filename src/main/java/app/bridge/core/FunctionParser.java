/*
 * Wraps one registered JsFunction with its host, provider and optional converter factory, and
 * derives what the invoker needs from it: the argument type from the function's generic
 * declaration, the thread from a BridgeThread annotation, and the decoded argument from a raw
 * string. The type and thread are computed on first use and cached in mutable fields, so later
 * calls return the same answer. For functions that extend EventMessage, the parameter is unwrapped
 * from an event envelope before decoding.
 */
package app.bridge.core;

import android.text.TextUtils;

import app.api.BridgeCallback;
import app.api.BridgeSource;
import app.api.BridgeThread;
import app.api.EventMessage;
import app.api.JsFunction;
import app.api.JsonConverter;
import app.api.JsonConverter.ConverterFactory;
import util.GenericTypeResolver;
import util.Logger;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.json.JSONObject;

public final class FunctionParser {
    public final String sourceHost;
    public final JsFunction<?> function;
    public final ConverterFactory factory;
    public final String provider;
    public Type resultType;
    public Integer executeThread;

    public FunctionParser(String sourceHost, String provider, JsFunction<?> function, ConverterFactory factory) {
        this.sourceHost = sourceHost;
        this.function = function;
        this.factory = factory;
        this.provider = provider;
    }

    /**
     * Scans the function's public methods for a three-parameter method whose types can accept
     * BridgeSource, the argument class and BridgeCallback; the first match carrying BridgeThread
     * sets the thread. For a JsFunction<String>, a method taking (BridgeSource, Object,
     * BridgeCallback) also matches, since Object is assignable from String.
     */
    public int getExecuteThread() {
        if (executeThread != null) {
            return executeThread;
        }
        try {
            Type funcType = getResultType();
            Class funcClass;
            // A parameterized argument such as List<String> is reduced to List. Any other
            // non-class type falls back to Object, which matches only methods that declare Object
            // in that position.
            if (funcType instanceof ParameterizedType) {
                funcType = ((ParameterizedType) funcType).getRawType();
            }
            if (funcType instanceof Class) {
                funcClass = (Class) funcType;
            } else {
                funcClass = Object.class;
            }
            Class c = function.getClass();
            Method[] methods = c.getMethods();
            for (Method method : methods) {
                Class[] types = method.getParameterTypes();
                if (types.length == 3) {
                    if (types[0].isAssignableFrom(BridgeSource.class) && types[1].isAssignableFrom(funcClass) && types[2].isAssignableFrom(BridgeCallback.class)) {
                        BridgeThread ann = method.getAnnotation(BridgeThread.class);
                        if (ann != null) {
                            executeThread = ann.thread();
                        }
                    }
                    if (executeThread != null) {
                        Logger.debug("JSFunctionParser", "obj [" + function + "] function[" + function.getName() + "] ExecuteThread:" + executeThread);
                        return executeThread;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("JSFunctionParser", "获取线程注解异常:" + e.getMessage());
        }
        // Reached when no annotated method matched or reflection failed. The 0 is cached, so the
        // scan is not repeated, and it selects the main-thread branch in JsFunctionInvoker.
        if (executeThread == null) {
            // No annotation found: use the default thread
            executeThread = 0;
        }
        return executeThread;
    }

    public ConverterFactory getConverterFactory() {
        return factory;
    }

    public JsFunction<?> getFunction() {
        return function;
    }

    /**
     * Takes the single type argument an EventMessage subclass passes to its superclass, or
     * otherwise the one given to the JsFunction interface; zero or several arguments leave Object.
     */
    public Type getResultType() {
        if (resultType == null) {
            Type[] parameterized;
            if (function instanceof EventMessage) {
                parameterized = new GenericTypeResolver(function).getSuperclassTypeArguments(EventMessage.class);
            } else {
                parameterized = new GenericTypeResolver(function).getInterfaceTypeArguments(JsFunction.class);
            }
            resultType = Object.class;
            if (parameterized != null && parameterized.length == 1) {
                resultType = parameterized[0];
            }
        }
        return resultType;
    }

    /**
     * When a factory is attached, only its decoder is used, even if it returns null. Otherwise the
     * host's registered config supplies one, and getConfigByHost throws if the host is unknown.
     */
    public Object parseParam(String content) throws Exception {
        JsonConverter decoder;
        if (factory != null) {
            decoder = factory.createDecoder(getResultType());
        } else {
            decoder = BridgeConfigManager.getInstance().getConfigByHost(sourceHost).findParamConverter(getResultType());
        }
        if (function instanceof EventMessage) {
            JSONObject obj;
            try {
                obj = TextUtils.isEmpty(content) ? new JSONObject() : new JSONObject(content);
            } catch (Exception e) {
                obj = new JSONObject();
            }
            // once is set by either the number 1 or true; with {"once":1,"param":"5"} and an
            // Integer argument type, the result has once true and argument 5.
            boolean once = false;
            int once_int = obj.optInt("once");
            if (once_int == 1 || obj.optBoolean("once")) {
                once = true;
            }
            String name = obj.optString("name");
            String id = obj.optString("id");
            String action = obj.optString("action");
            // A missing or JSON-null param leaves the decoded result null, yet a non-null
            // EventParams is still returned, so the invoker does not treat it as a parse failure.
            String param = obj.isNull("param") ? null : obj.optString("param");
            Object post = obj.opt("post");
            Object result = (decoder == null || param == null) ? null : decoder.convert(param);
            return new EventMessage.EventParams<>(name, action, once, id, post, result);
        }
        return decoder != null ? decoder.convert(content) : null;
    }
}

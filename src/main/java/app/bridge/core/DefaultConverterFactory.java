/*
 * Supplies the built-in converters between bridge values and JSON text. Encoders turn strings,
 * numbers, booleans and org.json values into strings, and decoders turn a string parameter into a
 * boxed primitive, String, JSONObject or JSONArray. Both methods return null for any other type,
 * leaving the caller to fall back or fail.
 */
package app.bridge.core;

import app.api.JsonConverter;
import app.api.JsonConverter.ConverterFactory;
import util.AndroidUtils;

import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 内置转换器的工厂方法
 */
public class DefaultConverterFactory extends ConverterFactory {

    @Override
    public JsonConverter<Object, String> toStringConverter(Object object) {
        // Converters from the parent factory take precedence; the built-in cases below apply only
        // when it has none.
        JsonConverter<Object, String> superConverter = super.toStringConverter(object);
        if (superConverter != null) {
            return superConverter;
        }
        // The converter is chosen from the sample object's type, but the returned lambda handles
        // whatever value it is later given and passes null through as null.
        if (object instanceof String) {
            return (Object value) -> {
                if (value == null) {
                    return null;
                } else {
                    return (String) value;
                }
            };
        }
        if (object instanceof Number || object instanceof Boolean) {
            return (Object value) -> {
                if (value == null) {
                    return null;
                } else {
                    return String.valueOf(value);
                }
            };
        }
        if (object instanceof JSONObject || object instanceof JSONArray) {
            return (Object value) -> {
                if (value == null) {
                    return null;
                } else {
                    return value.toString();
                }
            };
        }
        return null;
    }

    @Override
    public JsonConverter<String, ?> createDecoder(Type type) {
        if (AndroidUtils.isSameClass(String.class, type)) {
            return StringConverter.INSTANCE;
        }
        // Boolean.valueOf yields true only for "true" in any letter case; every other string, such
        // as "1" or "yes", decodes to false without error.
        if (AndroidUtils.isSameClass(Boolean.class, type)) {//boolean
            return (String value) -> {
                if (value == null) {
                    return null;
                }
                return Boolean.valueOf(value);
            };
        }

        // Unlike the boolean case, the numeric decoders throw NumberFormatException on bad text,
        // for example "1.5" for Integer, and the exception propagates out of
        // FunctionParser.parseParam.
        if (AndroidUtils.isSameClass(Integer.class, type)) {
            return (String value) -> {
                if (value == null) {
                    return null;
                }
                return Integer.valueOf(value);
            };
        }

        if (AndroidUtils.isSameClass(Double.class, type)) {
            return (String value) -> {
                if (value == null) {
                    return null;
                }
                return Double.valueOf(value);
            };
        }

        if (AndroidUtils.isSameClass(Float.class, type)) {
            return (String value) -> {
                if (value == null) {
                    return null;
                }
                return Float.valueOf(value);
            };
        }


        if (AndroidUtils.isSameClass(Long.class, type)) {
            return (String value) -> {
                if (value == null) {
                    return null;
                }
                return Long.valueOf(value);
            };
        }

        // "200" throws here because Byte only holds -128 to 127.
        if (AndroidUtils.isSameClass(Byte.class, type)) {
            return (String value) -> {
                if (value == null) {
                    return null;
                }
                return Byte.valueOf(value);
            };
        }

        if (AndroidUtils.isSameClass(Short.class, type)) {
            return (String value) -> {
                if (value == null) {
                    return null;
                }
                return Short.valueOf(value);
            };
        }

        // A string that is not a valid JSON object throws JSONException, which also propagates to
        // the caller.
        if (AndroidUtils.isSameClass(JSONObject.class, type)) {
            return (String value) -> {
                if (value == null) {
                    return null;
                }
                return new JSONObject(value);
            };
        }
        if (AndroidUtils.isSameClass(JSONArray.class, type)) {
            return (String value) -> {
                if (value == null) {
                    return null;
                }
                return new JSONArray(value);
            };
        }

        // Other types get no decoder; FunctionParser.parseParam then returns null, and the invoker
        // reports that as a parameter error.
        return null;
    }
}

package app.convert;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's JSON converters (Gson): objects to JSON text, and JSON text back to objects.
 */
public final class ConverterRegistry {
    /**
     * One shared instance, so every converter reuses the same Gson built once.
     */
    private static final ConverterRegistry INSTANCE = new ConverterRegistry();

    // Whole numbers read back as longs, not doubles, so stored JSON comes back as it was written.
    private final Gson gson = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .create();

    private ConverterRegistry() {
    }

    public static ConverterRegistry getInstance() {
        return INSTANCE;
    }

    /** Object to its JSON text. */
    public Converter<Object, String> getConverter() {
        // org.json values (the page's request data) are JSON already
        return value -> value instanceof JSONObject || value instanceof JSONArray ? value.toString() : gson.toJson(value);
    }

    /** JSON text to an object of that type (Object: maps, lists, numbers, strings); null stays null. */
    public <T> Converter<String, T> getConverter(Class<T> type) {
        // Text that is not valid JSON for the type makes fromJson throw, so convert throws too.
        return value -> value == null ? null : gson.fromJson(value, type);
    }

    /** JSON text to a JSONObject; null when the text is not a JSON object. */
    public Converter<String, JSONObject> getJsonConverter() {
        return value -> {
            try {
                // Malformed text, or a JSON array, gives null here instead of an exception.
                return value == null ? null : new JSONObject(value);
            } catch (JSONException e) {
                return null;
            }
        };
    }
}

package app.codec.json.adapter.factory;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import app.api.JsonConverter;

/**
 * Gson-backed converters for bridge arguments and results: any bean to JSON text and JSON text to
 * any type.
 */
public final class ConverterFactory extends JsonConverter.ConverterFactory {

    private final Gson gson;

    private ConverterFactory(Gson gson) {
        this.gson = gson;
    }

    public static ConverterFactory create() {
        // Plain Gson with default settings: null fields are left out of the output, and no custom
        // adapters apply.
        return new ConverterFactory(new Gson());
    }

    @Override
    public JsonConverter<Object, String> toStringConverter(Object value) {
        // Returned for any value, so this factory claims every result.
        return gson::toJson;
    }

    @Override
    public JsonConverter<String, ?> createDecoder(Type type) {
        // Claims every type; Gson parse errors surface as convert's exception.
        return (String text) -> gson.fromJson(text, type);
    }
}

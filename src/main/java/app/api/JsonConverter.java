package app.api;

import java.lang.reflect.Type;

/**
 * Converts a value between JSON text and an object.
 */
public interface JsonConverter<F, T> {
    /**
     * Failures are thrown to the caller, not caught here.
     */
    T convert(F value) throws Exception;

    /** Gives converters by value or type; null means "not mine". */
    abstract class ConverterFactory {
        /**
         * Both defaults return null, so a subclass overrides only the side it handles.
         */
        public JsonConverter<Object, String> toStringConverter(Object value) {
            return null;
        }

        public JsonConverter<String, ?> createDecoder(Type type) {
            return null;
        }
    }
}

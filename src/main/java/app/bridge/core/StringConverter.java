/*
 * Identity decoder that returns a string parameter unchanged, shared through one instance.
 */
package app.bridge.core;

import app.api.JsonConverter;

public final class StringConverter implements JsonConverter<String, String> {

    public static final StringConverter INSTANCE = new StringConverter();

    @Override
    public String convert(String str) throws Exception {
        return str;
    }
}

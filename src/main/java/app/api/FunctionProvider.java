package app.api;

import java.util.List;

/**
 * Supplies bridge functions under a provider name; listed in
 * META-INF/services/app.api.FunctionProvider.
 */
public interface FunctionProvider {
    String getName();

    /**
     * The functions the page can call through this provider, each found by its own getName.
     */
    List<JsFunction<?>> getFunctions();

    /** Null: arguments and results go through the config's converters. */
    JsonConverter.ConverterFactory getFactory();
}

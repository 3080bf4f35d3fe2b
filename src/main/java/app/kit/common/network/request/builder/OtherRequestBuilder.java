package app.kit.common.network.request.builder;

import java.util.Locale;

/**
 * A request of any method; the form variant sends its params as form fields (multipart when files
 * are added).
 */
public class OtherRequestBuilder extends RequestBuilder<OtherRequestBuilder> {

    public OtherRequestBuilder(String method) {
        this(method, false);
    }

    public OtherRequestBuilder(String method, boolean form) {
        // Root locale keeps "get" from turning into something other than "GET" on devices with
        // locale-specific casing.
        super(method.toUpperCase(Locale.ROOT), form);
    }
}

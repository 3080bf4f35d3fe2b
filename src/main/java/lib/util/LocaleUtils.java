package lib.util;

import java.util.Locale;

/**
 * The language the device runs in.
 */
public final class LocaleUtils {

    private LocaleUtils() {
    }

    /** The default locale as a language tag, e.g. "en-US". */
    public static String getLanguage() {
        // Read on every call, so a change of the default locale shows on the next call.
        return Locale.getDefault().toLanguageTag();
    }
}

package lib.util;

import com.blankj.utilcode.util.MetaDataUtils;

/**
 * Settings of the app read from the manifest's application meta-data.
 */
public final class ConfigUtils {

    private ConfigUtils() {
    }

    /** The meta-data value of that name, "" when the manifest has none. */
    public static String getString(String key) {
        // Read from the installed manifest, so the value is fixed by the build.
        return MetaDataUtils.getMetaDataInApp(key);
    }
}

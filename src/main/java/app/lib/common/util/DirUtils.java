package app.lib.common.util;

import java.io.File;
import java.io.IOException;

/** Folder helpers of the media module. */
public final class DirUtils {

    private DirUtils() {
    }

    /** Puts an empty ".nomedia" file in the folder so the gallery leaves its media out. */
    public static boolean createNoMediaFile(String dirPath) {
        try {
            File file = new File(dirPath, ".nomedia");
            // An existing .nomedia counts as success; a missing folder makes createNewFile throw,
            // which gives false.
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }
}

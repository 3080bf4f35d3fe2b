package app.lib.common.util;

import android.text.TextUtils;

import com.blankj.utilcode.util.EncryptUtils;

import java.io.File;
import java.util.Locale;

/** File helpers of the media module, on top of blankj's FileUtils. */
public final class FileUtils {

    private FileUtils() {
    }

    /** The last segment of a folder path: "/data/x/cache" gives "cache". */
    public static String getDirName(String path) {
        if (TextUtils.isEmpty(path)) {
            // A null or empty path gives an empty name instead of throwing.
            return "";
        }
        return new File(path).getName();
    }

    /** Makes the folder and its parents; true when it exists afterwards. */
    public static boolean mkdirs(String path) {
        return com.blankj.utilcode.util.FileUtils.createOrExistsDir(path);
    }

    public static File toFile(String path) {
        return com.blankj.utilcode.util.FileUtils.getFileByPath(path);
    }

    public static String getPath(File file) {
        // file must not be null.
        return file.getAbsolutePath();
    }

    public static boolean exists(File file) {
        return file != null && file.exists();
    }

    public static boolean exists(String path) {
        // A null or empty path counts as missing.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean delete(String path) {
        return com.blankj.utilcode.util.FileUtils.delete(path);
    }

    /** Lower-case hex SHA-256 of the file's bytes. */
    public static String fileHash(File file) {
        // The whole file is read into memory first, so hashing costs memory equal to the file
        // size.
        return EncryptUtils.encryptSHA256ToString(com.blankj.utilcode.util.FileIOUtils.readFile2BytesByStream(file))
                .toLowerCase(Locale.ROOT);
    }
}

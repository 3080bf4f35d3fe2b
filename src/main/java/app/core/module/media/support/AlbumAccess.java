/*
 * Copies a video file into the shared Movies collection. On Android Q and later it inserts a
 * MediaStore entry and streams the bytes into it. On older versions it writes a file into the
 * public Movies directory and asks the media scanner to index it. Every failure, including thrown
 * exceptions, is reported as false.
 */
package app.core.module.media.support;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Puts a video into the device's album (Movies). */
public final class AlbumAccess {

    private AlbumAccess() {
    }

    /** Copies the video into the album; false when it cannot be written there. */
    public static boolean saveVideoToAlbum(Context context, String path) {
        File src = FileUtils.getFileByPath(path);
        // A missing path or a directory yields false before any work is done.
        if (src == null || !src.isFile()) {
            return false;
        }
        String ext = FileUtils.getFileExtension(src);
        // This is null when the extension is unknown, and the Q branch then falls back to
        // video/mp4.
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DISPLAY_NAME, src.getName());
                values.put(MediaStore.Video.Media.MIME_TYPE, mime != null ? mime : "video/mp4");
                // RELATIVE_PATH puts the new entry in the Movies folder of shared storage.
                values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);
                ContentResolver resolver = context.getContentResolver();
                Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) {
                    return false;
                }
                // Both streams close after the copy, even when writing fails.
                try (InputStream in = new FileInputStream(src); OutputStream out = resolver.openOutputStream(uri)) {
                    if (out == null) {
                        return false;
                    }
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                return true;
            }
            File dest = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), src.getName());
            if (!FileIOUtils.writeFileFromIS(dest, new FileInputStream(src))) {
                return false;
            }
            // Without this broadcast the copied file may not show in the album until a later media
            // scan.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dest)));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}

/*
 * Mutable bean for one media item that holds its source location, the copies the picker made, and
 * flags that say whether those copies apply. Callers fill it through setters, and getAvailablePath
 * then chooses the single path to use.
 */
package app.core.base.media.picker.entity;

import android.text.TextUtils;

/** One picked or previewed item: where it is, and the copies the picker made of it. */
public class LocalMedia {

    /** A file path, or the content:// Uri the picking app handed back. */
    private String path;
    private String androidQPath;
    private String compressPath;
    private String editPath;
    /**
     * Gates compressPath in getAvailablePath, which ignores a compressed path while this is false.
     */
    private boolean compressed;
    /**
     * Gates editPath in the same way that compressed gates compressPath.
     */
    private boolean edited;
    private String mimeType;
    private long size;
    private long duration;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getAndroidQPath() {
        return androidQPath;
    }

    public void setAndroidQPath(String androidQPath) {
        this.androidQPath = androidQPath;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    public String getEditPath() {
        return editPath;
    }

    public void setEditPath(String editPath) {
        this.editPath = editPath;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    public boolean isEdited() {
        return edited;
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /** The best copy: compressed, else edited, else the Android Q path, else the path. */
    public String getAvailablePath() {
        // A flagged copy wins only when its path is non-empty. For example, compressed true with
        // an empty compressPath falls through to the edited copy.
        if (compressed && !TextUtils.isEmpty(compressPath)) {
            return compressPath;
        }
        if (edited && !TextUtils.isEmpty(editPath)) {
            return editPath;
        }
        // androidQPath needs no flag, so any non-empty value beats path.
        if (!TextUtils.isEmpty(androidQPath)) {
            return androidQPath;
        }
        // May return null or empty when no location was ever set.
        return path;
    }
}

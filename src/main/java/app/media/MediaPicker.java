/*
 * Entry point for camera capture, gallery picking, preview and image editing. A Builder records
 * the options, then forResult finds the hosting Activity and gives an ActionConfig to
 * ActionChooserFragment, which starts the camera or the system content picker and reports back a
 * Uri or an activity result. deliver turns those Uris into LocalMedia, applying the count and
 * video-length limits and compressing images into the cache folder when asked, before the
 * MediaSelectCallback gets the list or a cancel. PreviewBuilder opens one item in an external
 * viewer through an ACTION_VIEW intent.
 */
package app.media;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.ActivityUtils;
import com.zendemex.module.media.service.MediaServiceImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.core.base.media.picker.config.PictureMimeType;
import app.core.base.media.picker.entity.LocalMedia;
import app.core.base.media.picker.listener.MediaSelectCallback;
import app.core.base.media.watermark.Watermark;
import app.shake.ActionChooserFragment;
import app.shake.ActionConfig;
import doodle.ImageEditor;
import doodle.ImageEditorFactory;

/**
 * The app's media picker: takes a photo or video with the device's camera app, or picks from the
 * gallery (the system content picker), compresses picked images when asked, previews media in the
 * device's viewer, and opens the image editor.
 */
public final class MediaPicker {

    private MediaPicker() {
    }

    /** Takes a photo or records a video with the camera. */
    public static Builder createPictureSelector(Context context, int type) {
        // The third argument picks the camera path in forResult; the gallery factories pass false.
        return new Builder(context, type, true);
    }

    public static Builder createPictureSelector(Context context, int type, String dirType) {
        return new Builder(context, type, true);
    }

    /** Picks from the gallery. */
    public static Builder createMediaSelector(Context context, int type) {
        return new Builder(context, type, false);
    }

    public static Builder createMediaSelector(Context context, int type, String dirType) {
        return new Builder(context, type, false);
    }

    public static PreviewBuilder createPreviewSelector(Context context) {
        return new PreviewBuilder(context);
    }

    public static ImageEditor createImageEditor(Context context) {
        // Builds the editor from the Activity that the given context belongs to.
        return ImageEditorFactory.of(ActivityUtils.getActivityByContext(context)).createBuilder();
    }

    /** A content Uri that other apps may read, for a file of this app. */
    static Uri shareUri(Context context, File file) {
        // The authority is the package name plus the media service's provider suffix; it must
        // match a FileProvider declared for a path that covers the file, or getUriForFile throws
        // IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName() + MediaServiceImpl.FILE_PROVIDER_SUFFIX, file);
    }

    public static final class Builder {
        private final Context context;
        private final int type;
        private final boolean camera;
        private boolean showCamera;
        private Watermark watermark;
        private boolean disableEdit;
        /**
         * maxCount also decides whether the gallery allows multiple selection, and a value of 0 or
         * less removes the count cap in deliver.
         */
        private int maxCount = 9;
        /**
         * Left at 0, only an empty result counts as a cancel.
         */
        private int minCount;
        private int quality = 80;
        private boolean compress;
        private boolean cameraOrAlbum;
        private boolean finalize;
        private int videoMaxSecond;
        private int recordVideoSecond;

        Builder(Context context, int type, boolean camera) {
            this.context = context;
            this.type = type;
            this.camera = camera;
        }

        public Builder setShowCamera(boolean show) {
            showCamera = show;
            return this;
        }

        public Builder enableCamera(boolean enable) {
            return setShowCamera(enable);
        }

        /** The watermark the handler will draw; kept with the request. */
        public Builder setWatermark(Watermark watermark) {
            this.watermark = watermark;
            return this;
        }

        public Builder withWatermark(Watermark watermark) {
            return setWatermark(watermark);
        }

        public Builder setDisableEdit(boolean disable) {
            disableEdit = disable;
            return this;
        }

        public Builder skipWatermark(boolean skip) {
            return setDisableEdit(skip);
        }

        public Builder setMaxCount(int count) {
            maxCount = count;
            return this;
        }

        public Builder maxSelectNum(int count) {
            return setMaxCount(count);
        }

        public Builder minSelectNum(int count) {
            minCount = count;
            return this;
        }

        /** JPEG quality 1-100 of compressed images. */
        public Builder setQuality(int quality) {
            this.quality = quality;
            return this;
        }

        public Builder videoQuality(int quality) {
            return setQuality(quality);
        }

        public Builder setCompressEnabled(boolean enabled) {
            compress = enabled;
            return this;
        }

        public Builder compress(boolean enabled) {
            return setCompressEnabled(enabled);
        }

        public Builder setCameraOrAlbum(boolean both) {
            cameraOrAlbum = both;
            return this;
        }

        public Builder isCameraOrAlbum(boolean both) {
            return setCameraOrAlbum(both);
        }

        public Builder setFinalize(boolean finalize) {
            this.finalize = finalize;
            return this;
        }

        /** Longest video, in seconds, that a pick may return (0: any). */
        public Builder videoMaxSecond(int seconds) {
            videoMaxSecond = seconds;
            return this;
        }

        public Builder recordVideoSecond(int seconds) {
            recordVideoSecond = seconds;
            return this;
        }

        public Watermark getWatermark() {
            return watermark;
        }

        /** Opens the camera or the gallery; the callback gets the picked items or a cancel. */
        public void setResultListener(MediaSelectCallback<LocalMedia> callback) {
            forResult(callback);
        }

        public void forResult(final MediaSelectCallback<LocalMedia> callback) {
            final Activity activity = ActivityUtils.getActivityByContext(context);
            // Without an Activity there is nothing to attach the chooser fragment to, so the
            // request ends at once as a cancel.
            if (activity == null) {
                callback.onCancel();
                return;
            }
            ActionConfig config;
            if (camera) {
                // Any type other than TYPE_VIDEO, images and mixed types included, takes a photo.
                config = type == PictureMimeType.TYPE_VIDEO
                        ? ActionConfig.forVideoCapture(activity) : ActionConfig.forPhotoCapture(activity);
                config.setListener(new ActionChooserFragment.UriCallback() {
                    @Override
                    public void onUriResult(Uri uri) {
                        List<Uri> uris = new ArrayList<>();
                        uris.add(uri);
                        deliver(activity, uris, callback);
                    }

                    @Override
                    public void onCancel() {
                        callback.onCancel();
                    }

                    @Override
                    public void onError(String errMsg) {
                        // An error reaches the caller as onCancel; errMsg is not passed on.
                        callback.onCancel();
                    }
                });
            } else {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // Video and image types narrow the picker by mime type; any other type lets the
                // user pick any file.
                intent.setType(type == PictureMimeType.TYPE_VIDEO ? "video/*"
                        : type == PictureMimeType.TYPE_IMAGE ? "image/*" : "*/*");
                if (maxCount > 1) {
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                }
                config = ActionConfig.fromIntent(intent);
                config.setListener(new ActionChooserFragment.ActivityResultCallback() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        if (resultCode != Activity.RESULT_OK || data == null) {
                            callback.onCancel();
                            return;
                        }
                        List<Uri> uris = new ArrayList<>();
                        // With multiple selection the picker returns the items in ClipData, while
                        // a single pick may come only through getData; ClipData is checked first
                        // so that every item is kept.
                        ClipData clip = data.getClipData();
                        if (clip != null) {
                            for (int i = 0; i < clip.getItemCount(); i++) {
                                uris.add(clip.getItemAt(i).getUri());
                            }
                        } else if (data.getData() != null) {
                            uris.add(data.getData());
                        }
                        deliver(activity, uris, callback);
                    }

                    @Override
                    public void onCancel() {
                        callback.onCancel();
                    }

                    @Override
                    public void onError(String errMsg) {
                        callback.onCancel();
                    }
                });
            }
            ActionChooserFragment.show(activity, config);
        }

        /** At most maxCount items, videos over the length limit left out; fewer than minCount is a cancel. */
        private void deliver(Context context, List<Uri> uris, MediaSelectCallback<LocalMedia> callback) {
            // Worked case: maxCount 2 and three Uris picked gives the first two items, and the
            // third is skipped by the count check.
            List<LocalMedia> result = new ArrayList<>();
            for (Uri uri : uris) {
                // The cap compares against items actually added, so a video dropped for its length
                // uses up no slot.
                if (uri == null || (maxCount > 0 && result.size() >= maxCount)) {
                    continue;
                }
                LocalMedia media = new LocalMedia();
                media.setPath(uri.toString());
                // The mime type comes from the content resolver and is null when the resolver
                // doesn't know the Uri.
                media.setMimeType(context.getContentResolver().getType(uri));
                if (type == PictureMimeType.TYPE_VIDEO) {
                    media.setDuration(duration(context, uri));
                    // Duration is in milliseconds, so the limit is scaled: videoMaxSecond 15 drops
                    // anything over 15000 ms. A video whose length can't be read counts as 0 ms
                    // and passes.
                    if (videoMaxSecond > 0 && media.getDuration() > videoMaxSecond * 1000L) {
                        continue;
                    }
                } else if (compress && quality > 0 && quality < 100) {
                    String compressed = compressImage(context, uri, quality);
                    // An image that can't be compressed is still added, marked as not compressed
                    // and with a null compress path.
                    media.setCompressed(compressed != null);
                    media.setCompressPath(compressed);
                }
                result.add(media);
            }
            // Fewer than minCount items, e.g. one kept with minCount 2, is a cancel and the
            // partial list is discarded.
            if (result.isEmpty() || result.size() < minCount) {
                callback.onCancel();
            } else {
                callback.onResult(result);
            }
        }
    }

    /**
     * Returns the duration in milliseconds from the media's metadata, or 0 when the source can't
     * be opened or the value is missing or not a number.
     */
    private static long duration(Context context, Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return TextUtils.isEmpty(value) ? 0 : Long.parseLong(value);
        } catch (Exception e) {
            return 0;
        } finally {
            // release sits in its own try because it can throw too, and an exception there would
            // otherwise replace the value being returned.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** A JPEG copy at the given quality in the app's cache folder, or null when it cannot be decoded. */
    private static String compressImage(Context context, Uri uri, int quality) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // Decodes the full bitmap at its original size; only the JPEG quality is lowered, not
            // the pixel dimensions.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                return null;
            }
            // Names combine the current time and the Uri's hash, so that items compressed in one
            // pass get separate files.
            File out = new File(context.getCacheDir(), "CMP_" + System.currentTimeMillis() + "_" + Math.abs(uri.hashCode()) + ".jpg");
            try (OutputStream os = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }

    /** Shows media in the device's viewer. */
    public static final class PreviewBuilder {
        private final Context context;
        private boolean showIndicator;
        private boolean video;

        PreviewBuilder(Context context) {
            this.context = context;
        }

        public PreviewBuilder setShowIndicator(boolean show) {
            showIndicator = show;
            return this;
        }

        public PreviewBuilder isPreviewVideo(boolean video) {
            this.video = video;
            return this;
        }

        /** Opens the item at index. */
        public void preview(int index, List<LocalMedia> list) {
            if (list == null || list.isEmpty()) {
                return;
            }
            // The index is clamped into the list, so -1 opens the first item and an index past the
            // end opens the last.
            openPreview(list.get(Math.max(0, Math.min(index, list.size() - 1))).getAvailablePath());
        }

        public void openPreview(String path) {
            if (TextUtils.isEmpty(path)) {
                return;
            }
            Uri uri;
            File file = new File(path);
            // A plain file path has to become a FileProvider content Uri before another app may
            // read it; anything else, such as a content Uri string, is parsed as it is.
            if (file.isFile()) {
                uri = shareUri(context, file);
            } else {
                uri = Uri.parse(path);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The viewer type comes only from isPreviewVideo, not from the item's own mime type.
            intent.setDataAndType(uri, video ? "video/*" : "image/*");
            // The read grant lets the viewer open the content Uri for this one intent.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Activity activity = ActivityUtils.getActivityByContext(context);
            if (activity != null) {
                activity.startActivity(intent);
            } else {
                // Starting an activity from a context that isn't an Activity needs
                // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }
}

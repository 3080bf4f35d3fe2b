/*
 * Watches the MediaStore image tables and reports newly added images that look like screenshots.
 * start registers one ContentObserver for the internal and one for the external images Uri, both
 * on a main-thread handler. Each change runs handleNewImage, which queries only the newest row,
 * fills in missing dimensions by decoding the file's bounds, and passes it through
 * isValidScreenshot and isAlreadyNotified before calling the listener. Both observers share the
 * start time, the last notification time and the list of recent paths. A failed query is reported
 * as a null ScreenshotInfo, limited by intervalMs.
 */
package app.shake;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public final class ScreenshotDetector {

    /**
     * size is the SIZE column in bytes, read as an int. width and height come from decoding when
     * the columns hold 0 or less.
     */
    public static final class ScreenshotInfo {

        public final String path;

        public final Uri uri;

        public final int width;

        public final int height;

        public final int size;

        public ScreenshotInfo(String path, Uri uri, int width, int height, int size) {
            this.path = path;
            this.uri = uri;
            this.width = width;
            this.height = height;
            this.size = size;
        }
    }

    /**
     * The class is inner so each observer reaches its detector. onChange ignores selfChange and
     * the changed item and always queries its own whole table again.
     */
    public class MediaObserver extends ContentObserver {

        public final Uri contentUri;

        public MediaObserver(Uri uri, Handler handler) {
            super(handler);
            this.contentUri = uri;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            ScreenshotDetector.dispatchChange(ScreenshotDetector.this, this.contentUri);
        }
    }

    public final static String tag = "n";

    /**
     * DATA holds the file path that isValidScreenshot matches against the keywords and that
     * BitmapFactory decodes when WIDTH or HEIGHT is missing.
     */
    public final static String[] projection = new String[]{
            MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_TAKEN,
            MediaStore.Images.ImageColumns.WIDTH,
            MediaStore.Images.ImageColumns.HEIGHT,
            MediaStore.Images.ImageColumns.SIZE
    };

    /**
     * Matched as substrings of the lowercased path after '-', '_' and spaces are removed, so
     * "Screen_Shot" and "screen-cap" both match.
     */
    public final static String[] keywords = new String[]{
            "screenshot", "screencap", "screencapture", "截屏"
    };

    /**
     * Set by start. An image whose DATE_TAKEN, in epoch milliseconds, is earlier is rejected.
     */
    public long startTime;

    /**
     * Kept in insertion order, so the oldest entry sits at index 0 and is the one evicted once
     * maxRecent is reached.
     */
    public final List<String> recentPaths = new ArrayList<>();

    /**
     * 最近通知过的图片路径最多保留的数量，用于去重
     */
    public int maxRecent = 16;

    /**
     * 发送限制间隔【严格间隔回调，不触发】
     */
    public long intervalMs = 3000;

    /**
     * 0 means nothing has been sent yet, which turns the interval check off.
     */
    public long lastNotifyTime;

    /**
     * Both observers deliver onChange here, so handleNewImage, with its query and any bitmap
     * decode, runs on the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public final ContentResolver resolver;

    public ScreenshotListener listener;

    public MediaObserver internalObserver;

    public MediaObserver externalObserver;

    /**
     * Null when reading the display failed, which turns off the size filter.
     */
    public Point screenSize;

    /**
     * The application context's resolver is used, so the detector keeps no activity. getRealSize
     * includes the system bars.
     */
    public ScreenshotDetector(final Context context) {
        this.resolver = context.getApplicationContext().getContentResolver();
        try {
            screenSize = new Point();
            final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                windowManager.getDefaultDisplay().getRealSize(screenSize);
            }
        } catch (Exception ignore) {
            screenSize = null;
        }
    }


    public static void dispatchChange(ScreenshotDetector detector, Uri contentUri) {
        detector.handleNewImage(contentUri);
    }


    /**
     * 图片监听处理逻辑
     *
     * @param contentUri registerContentObserver中的uri
     *                   see android.provider.MediaStore.Images.Media#EXTERNAL_CONTENT_URI
     *                   see android.provider.MediaStore.Images.Media#INTERNAL_CONTENT_URI
     */
    public final void handleNewImage(Uri contentUri) {
        Cursor cursor = null;
        try {
            // From O, the newest row is requested through query-argument keys; before that, "limit
            // 1" is appended to the sort order. Either way only the latest added image is checked,
            // so several images added between two change events give one check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Bundle bundle = new Bundle();
                bundle.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{
                        MediaStore.Images.Media.DATE_ADDED
                });
                bundle.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
                bundle.putInt(ContentResolver.QUERY_ARG_LIMIT, 1);
                cursor = resolver.query(contentUri, projection, bundle, null);
            } else {
                cursor = resolver.query(contentUri, projection, null, null,
                        MediaStore.Images.ImageColumns.DATE_ADDED + " DESC limit 1");
            }
            // A null cursor or an empty table becomes an exception, so it takes the same path as
            // any other failure: the catch reports null to the listener.
            if (cursor == null) {
                throw new RuntimeException("cursor is null");
            }
            if (!cursor.moveToFirst()) {
                throw new RuntimeException("cursor count size is 0");
            }
            int idIdx = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
            int pathIdx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            int timeIdx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);
            int widthIdx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH);
            int heightIdx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT);
            int sizeIdx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE);
            final long imageId = cursor.getLong(idIdx);
            final String imagePath = cursor.getString(pathIdx);
            final long photoDate = cursor.getLong(timeIdx);
            int width = cursor.getInt(widthIdx);
            int height = cursor.getInt(heightIdx);
            final int sizeValue = cursor.getInt(sizeIdx);
            // Rows not yet scanned can hold 0 here. inJustDecodeBounds reads only the image
            // header, and a failed decode leaves -1 in outWidth and outHeight.
            if (width <= 0 || height <= 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imagePath, options);
                width = options.outWidth;
                height = options.outHeight;
            }
            final Uri imageUri = ContentUris.withAppendedId(contentUri, imageId);
            // Validity is checked first, so a path enters recentPaths only after it has passed
            // every filter.
            if (!isValidScreenshot(imagePath, photoDate, width, height) || isAlreadyNotified(imagePath)) {
                return;
            }
            // lastNotifyTime moves only when a listener actually received the call.
            if (this.listener != null) {
                ScreenshotInfo screenshotInfo = new ScreenshotInfo(imagePath, imageUri, width, height, sizeValue);
                this.listener.onScreenshot(screenshotInfo);
                this.lastNotifyTime = System.currentTimeMillis();
            }
        } catch (Exception ex) {
            // On failure, null is sent unless the last notification was within intervalMs. With
            // 3000: a notify at t=10000 and a failure at t=11500 is suppressed and sets
            // lastNotifyTime to 11500, so a further failure at 14000 (2500 later) is suppressed as
            // well.
            Log.d(ScreenshotDetector.tag, "ScreenshotObserver:" + this);
            if (this.lastNotifyTime != 0 && (System.currentTimeMillis() - this.lastNotifyTime) < this.intervalMs) {
                final long prev = this.lastNotifyTime;
                Log.d(ScreenshotDetector.tag, String.format("图片回调频率过快 上次回调时间：%s， 当前时间：%s, 时差%s",
                        prev, System.currentTimeMillis(),
                        System.currentTimeMillis() - this.lastNotifyTime));
                this.lastNotifyTime = System.currentTimeMillis();
                return;
            }
            if (this.listener != null) {
                this.listener.onScreenshot(null);
                this.lastNotifyTime = System.currentTimeMillis();
            }
        } finally {
            // The cursor is closed on every path, including the early return for an invalid or
            // repeated image.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Checks run in this order: time window, rate limit, screen size, then the name match. A
     * rejection by the rate limit still refreshes lastNotifyTime, so a steady burst of images
     * keeps the quiet period going.
     */
    public final boolean isValidScreenshot(final String path, final long photoDate, final int w, final int h) {
        if (photoDate < startTime) {
            Log.d(ScreenshotDetector.tag, String.format("图片不在有效时间内 图片时间：%s， 开始监听时间：%s", photoDate, startTime));
            return false;
        }
        long now = System.currentTimeMillis();
        if (lastNotifyTime != 0 && (now - this.lastNotifyTime) < intervalMs) {
            this.lastNotifyTime = System.currentTimeMillis();
            Log.d(ScreenshotDetector.tag, String.format("图片回调频率过快 上次回调时间：%s， 当前时间：%s, 时差%s",
                    this.lastNotifyTime, System.currentTimeMillis(),
                    now - this.lastNotifyTime));
            return false;
        }
        // An image is rejected only when both sides exceed the screen in one orientation. On a
        // 1080×2400 screen, 1200×2500 and 2500×1200 are rejected, while 1200×2000 passes because
        // only its width is larger.
        if (this.screenSize != null) {
            //过滤掉超过屏幕尺寸的
            if ((w > this.screenSize.x && h > this.screenSize.y)
                    || (h > this.screenSize.x && w > this.screenSize.y)) {
                Log.d(ScreenshotDetector.tag, String.format("图片超出屏幕大小：w:%s，h:%s", w, h));
                return false;
            }
        }

        // Example: "/Pictures/Screen_Shot 2.png" becomes "/pictures/screenshot2.png", which
        // contains "screenshot". A null path throws here, and handleNewImage's catch reports that
        // as null.
        String lowerFileName = path.toLowerCase();
        lowerFileName = lowerFileName.replace("-", "");
        lowerFileName = lowerFileName.replace("_", "");
        lowerFileName = lowerFileName.replace(" ", "");
        for (String item : keywords) {
            if (lowerFileName.contains(item)) {
                return true;
            }
        }
        Log.d(ScreenshotDetector.tag, "图片名未匹配中: " + path);
        return false;
    }

    /**
     * The check and the record happen in one step. A new path is appended, and when the list
     * already holds maxRecent (16) entries the oldest is evicted first, so the 17th distinct path
     * drops the first, which could then be reported again.
     */
    public final boolean isAlreadyNotified(final String imagePath) {
        if (recentPaths.contains(imagePath)) {
            Log.d(tag, "图片已经发送过通知: " + imagePath);
            return true;
        }
        if (recentPaths.size() >= maxRecent) {
            recentPaths.remove(0);
        }
        recentPaths.add(imagePath);
        return false;
    }

    public void setListener(final ScreenshotListener listener) {
        this.listener = listener;
    }

    /**
     * A second start without stop does nothing. Otherwise it clears the recent paths and sets
     * startTime, so images taken earlier are ignored. From Q, notifyForDescendants is true, so
     * changes posted on per-item Uris under each table also reach the observers.
     */
    public void start() {
        if (internalObserver != null || externalObserver != null) {
            return;
        }
        this.recentPaths.clear();
        this.startTime = System.currentTimeMillis();
        internalObserver = new MediaObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, this.handler);
        externalObserver = new MediaObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, this.handler);
        boolean notifyForDescendants = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        this.resolver.registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI,
                notifyForDescendants,
                internalObserver);
        this.resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                notifyForDescendants,
                externalObserver);
    }

    /**
     * Each observer is unregistered on its own and set to null even if unregistering throws, so
     * start can register again afterwards. lastNotifyTime keeps its value across stop and start.
     */
    public void stop() {
        if (internalObserver != null) {
            try {
                resolver.unregisterContentObserver(internalObserver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            internalObserver = null;
        }
        if (externalObserver != null) {
            try {
                resolver.unregisterContentObserver(externalObserver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            externalObserver = null;
        }
        this.recentPaths.clear();
    }

    /**
     * Called on the thread that ran handleNewImage, which is the main thread when the call comes
     * from the observers.
     */
    public interface ScreenshotListener {

        /**
         * 返回参数为null时，出现了异常，可能导致无法返回图片或者识别图片范围
         *
         * @param info 截图信息
         */
        void onScreenshot(final ScreenshotInfo info);
    }
}

/*
 * Defines the loading and download operations that UI code calls, with asynchronous results
 * delivered through IDGUikitResult. DGImageEngine is one implementation. DEFAULT is a built-in one
 * whose methods all do nothing and never invoke the callback.
 */
package com.zendemex.library.uikit.base;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import java.io.File;

/**
 * 图片引擎
 */
public interface IDGImageEngine {

    /**
     * Every method here ignores its arguments, and isSourceDownloaded returns false for any
     * source.
     */
    public static IDGImageEngine DEFAULT = new IDGImageEngine() {
        @Override
        public void downloadImage(Context context, String url, IDGUikitResult<File> downloadResult) {

        }

        @Override
        public void downloadLottie(Context context, String url, IDGUikitResult<Boolean> downloadResult) {

        }

        @Override
        public boolean isSourceDownloaded(Context context, String src) {
            return false;
        }

        @Override
        public void loadImage(ImageView imageView, String src) {

        }

        @Override
        public void loadImage(ImageView imageView, String src, int placeHolder) {

        }

        @Override
        public void loadLottie(DGLottieView imageView, String src) {

        }
    };

    /**
     * In DGImageEngine, downloadResult may be null and receives null on failure or an
     * empty url.
     */
    void downloadImage(final Context context, final String url, final IDGUikitResult<File> downloadResult);

    /**
     * In DGImageEngine, the result is true only when a composition loaded, and false when the
     * download failed.
     */
    void downloadLottie(Context context, final String url, final IDGUikitResult<Boolean> downloadResult);

    /**
     * DEFAULT and DGImageEngine both return false for any source.
     */
    boolean isSourceDownloaded(Context context, String src);
    void loadImage(@NonNull ImageView imageView, @NonNull String src);

    void loadLottie(@NonNull DGLottieView imageView, @NonNull String src);

    /**
     * The annotations allow placeHolder to be either a drawable resource or a color int;
     * DGImageEngine passes it on only when it is positive.
     */
    void loadImage(@NonNull ImageView imageView, @NonNull String src, @DrawableRes @ColorInt int placeHolder);
}

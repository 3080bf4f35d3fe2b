/*
 * Implements the image engine with Glide for static images, animated WebP and file downloads, and
 * with Lottie for animations. downloadImage and downloadLottie fetch a resource with no view
 * attached and report through an IDGUikitResult callback. loadImage and loadLottie bind a source
 * straight to a view instead. loadImage picks a Glide transformation from the ImageView's scale
 * type and applies the same scaling to animated WebP frames.
 */
package com.zendemex.library.uikit.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;

public class DGImageEngine implements IDGImageEngine {

    private static final String TAG = "DGImageEngine";

    @Override
    public void downloadImage(final Context context, final String url, final IDGUikitResult<File> downloadResult) {
        // An empty or null url never starts a request; the callback runs at once on the calling
        // thread.
        if (TextUtils.isEmpty(url)) {
            if (downloadResult != null) {
                downloadResult.onResult(null);
            }
            return;
        }

        // downloadOnly makes Glide deliver the fetched source as a File, and submit starts the
        // request without a view target; Glide.with(context) ties the request to that context's
        // lifecycle.
        Glide.with(context).downloadOnly().load(url).listener(new RequestListener<File>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {

                Log.d(TAG, "downloadImage onLoadFailed, url" + url + " result:" + e);
                if (downloadResult != null) {
                    downloadResult.onResult(null);
                }
                // Returning false keeps Glide's normal handling of the submitted target; the
                // listener only observes the result.
                return false;
            }

            @Override
            public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                Log.d(TAG, "downloadImage onResourceReady, url" + url + " file:" + resource);
                if (downloadResult != null) {
                    downloadResult.onResult(resource);
                }
                return false;
            }
        }).submit();
    }

    @Override
    public void downloadLottie(Context context, final String url, final IDGUikitResult<Boolean> downloadResult) {
        if (TextUtils.isEmpty(url)) {
            Log.d(TAG, "downloadLottie, url不存在");
            if (downloadResult != null) {
                downloadResult.onResult(false);
            }
            return;
        }
        // A failed download reaches the shared logging listener and reports false.
        LottieTask<LottieComposition> task = LottieCompositionFactory.fromUrl(context, url);
        task.addFailureListener(DGLottieView.DG_LOTTIE_FAILURE_LISTENER);
        task.addFailureListener(error -> {
            if (downloadResult != null) {
                downloadResult.onResult(false);
            }
        });
        // Only a successful load reaches this listener, and a non-null composition reports true.
        task.addListener(composition -> {
            Log.d(TAG, "downloadLottie, url" + url + " result:" + composition);
            if (downloadResult != null) {
                downloadResult.onResult(composition != null);
            }
        });
    }

    @Override
    public boolean isSourceDownloaded(Context context, String src) {
        return false;
    }

    @Override
    public void loadImage(@NonNull ImageView imageView, @NonNull String src) {
        // Placeholder 0 means none, because the three-argument overload only uses positive values.
        loadImage(imageView, src, 0);
    }

    @Override
    public void loadLottie(@NonNull DGLottieView imageView, @NonNull String src) {
        // A source starting with "http" (which also covers https) is loaded as a remote url.
        // Anything else, including an upper-case "HTTP" prefix, goes to setAnimation(String),
        // which Lottie treats as an asset file name.
        if (src != null && src.startsWith("http")) {
            imageView.setAnimationFromUrl(src);
        } else {
            imageView.setAnimation(src);
        }
    }

    @SuppressLint("ResourceType")
    @Override
    public void loadImage(@NonNull ImageView imageView, @NonNull String src, @DrawableRes @ColorInt int placeholder) {
        // Starts as FitCenter. Scale types not matched below, such as CENTER and MATRIX, add no
        // static transformation, but animated WebP still gets this FitCenter.
        BitmapTransformation downsampleStrategy = new FitCenter();
        RequestBuilder<Drawable> requestBuilder = Glide.with(imageView.getContext())
                .load(src);

        // FIT_START, FIT_END and FIT_CENTER scale the image to fit, CENTER_INSIDE and FIT_XY only
        // shrink it, and CENTER_CROP crops it to fill. The matching BitmapTransformation is kept
        // for the WebP step.
        switch (imageView.getScaleType()) {
            case FIT_START:
            case FIT_END:
            case FIT_CENTER: {
                requestBuilder = requestBuilder.fitCenter();
                downsampleStrategy = new FitCenter();
                break;
            }
            case CENTER_INSIDE:
            case FIT_XY: {
                requestBuilder = requestBuilder.centerInside();
                downsampleStrategy = new CenterInside();
                break;
            }
            case CENTER_CROP: {
                requestBuilder = requestBuilder.centerCrop();
                downsampleStrategy = new CenterCrop();
                break;
            }
            default: {
                break;
            }
        }

        // Glide's placeholder(int) takes a resource id, so only positive values are used; 0 or a
        // negative value leaves no placeholder.
        if (placeholder > 0) {
            requestBuilder = requestBuilder.placeholder(placeholder);
        }

        // Animated images get the same scaling as static ones
        requestBuilder.optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(downsampleStrategy)).into(imageView);
    }
}

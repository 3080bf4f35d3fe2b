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

import f.a.a.d_2;
import f.a.a.e_2;
import f.a.a.m;
import f.d.a.b_2;
import f.d.a.j_2;
import f.d.a.o.a.c.n;
import f.d.a.p.a;
import f.d.a.p.p.q;
import f.d.a.p.r.d.f_2;
import f.d.a.p.r.d.k;
import f.d.a.p.r.d.s;
import f.d.a.t.g_2;
import f.d.a.t.l.i_2;

import java.io.File;

/**
 * Implements the image engine by calling the image and Lottie loading libraries; the Lottie view's
 * own methods handle Lottie playback.
 */
public class DGImageEngine implements IDGImageEngine {

    private static final String TAG = "DGImageEngine";

    @Override
    public void downloadImage(final Context context, final String url, final IDGUikitResult<File> downloadResult) {
        // An empty or null url finishes at once with a null result, so callers always get a
        // callback and no request is started.
        if (TextUtils.isEmpty(url)) {
            if (downloadResult != null) {
                downloadResult.onResult(null);
            }
            return;
        }

        b_2.u(context).g().D0(url).B0(new g_2<File>() {
            @Override
            public boolean onLoadFailed(@Nullable q e, Object model, i_2<File> target, boolean isFirstResource) {

                Log.d(TAG, "downloadImage onLoadFailed, url" + url + " result:" + e);
                if (downloadResult != null) {
                    downloadResult.onResult(null);
                }
                // Returning false leaves the library's normal failure handling in place after the
                // callback.
                return false;
            }

            @Override
            public boolean onResourceReady(File resource, Object model, i_2<File> target, a dataSource, boolean isFirstResource) {
                Log.d(TAG, "downloadImage onResourceReady, url" + url + " file:" + resource);
                if (downloadResult != null) {
                    downloadResult.onResult(resource);
                }
                // Returning false lets the library go on to deliver the file to its target as
                // usual.
                return false;
            }
        }).G0();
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
        // A failed download reaches the shared logging listener only, so the callback may never
        // fire on failure.
        m<d_2> task = e_2.q(context, url);
        task.e(DGLottieView.DG_LOTTIE_FAILURE_LISTENER);
        task.f(composition -> {
            Log.d(TAG, "downloadLottie, url" + url + " result:" + composition);
            if (downloadResult != null) {
                // The callback reports true only when a composition arrives, and gives no data
                // beyond that.
                downloadResult.onResult(composition != null);
            }
        });
    }

    @Override
    public boolean isSourceDownloaded(Context context, String src) {
        // Always reports false, so callers cannot skip a download based on this check.
        return false;
    }

    @Override
    public void loadImage(@NonNull ImageView imageView, @NonNull String src) {
        loadImage(imageView, src, 0);
    }

    @Override
    public void loadLottie(@NonNull DGLottieView imageView, @NonNull String src) {
        // A src starting with "http" is fetched from the network; anything else, including null,
        // goes to setAnimation as a local asset name.
        if (src != null && src.startsWith("http")) {
            imageView.setAnimationFromUrl(src);
        } else {
            imageView.setAnimation(src);
        }
    }

    @SuppressLint("ResourceType")
    @Override
    public void loadImage(@NonNull ImageView imageView, @NonNull String src, @DrawableRes @ColorInt int placeholder) {
        // Used as-is for scale types not listed below, such as CENTER or MATRIX.
        f_2 downsampleStrategy = new s();
        j_2<Drawable> requestBuilder = b_2.u(imageView.getContext())
                .l(src);

        switch (imageView.getScaleType()) {
            case FIT_START:
            case FIT_END:
            case FIT_CENTER: {
                requestBuilder = requestBuilder.j();
                downsampleStrategy = new s();
                break;
            }
            case CENTER_INSIDE:
            case FIT_XY: {
                requestBuilder = requestBuilder.d();
                downsampleStrategy = new k();
                break;
            }
            case CENTER_CROP: {
                requestBuilder = requestBuilder.c();
                downsampleStrategy = new f.d.a.p.r.d.j_2();
                break;
            }
            default: {
                break;
            }
        }

        // Zero or a negative value means no placeholder. Since colour ints are often negative, a
        // colour passed here is usually ignored.
        if (placeholder > 0) {
            requestBuilder = requestBuilder.X(placeholder);
        }

        // Animated images get the same scaling as static ones
        requestBuilder.V(f.d.a.o.a.c.k.class, new n(downsampleStrategy)).z0(imageView);
    }
}

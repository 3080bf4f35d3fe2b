/*
 * Loads images from a url into views through a lazily created shared instance of the ImageLoader
 * interface. Every load method first checks the context and returns silently when it is, or
 * directly wraps, an Activity that is finishing or destroyed. Otherwise it hands the url to the
 * request chain started by b_2.u(context). loadLongImage and loadRoundedCorners install their own
 * targets whose i(Bitmap) override places the received bitmap. loadLongImage switches between a
 * plain ImageView and a SubsamplingScaleImageView by ImageSizeUtils.isLongImage on the bitmap's
 * width and height.
 */
package app.media;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.zendemex.library.media.picture.widget.longimage.SubsamplingScaleImageView;

import d.i.f.o.c_2;
import d.i.f.o.d_2;

import app.core.library.media.picture.engine.ImageLoader;
import app.core.library.media.picture.listener.ImageLoadCallback;
import app.core.library.media.picture.tools.ImageSizeUtils;
import app.core.library.media.picture.widget.largeimage.ImageSource;
import app.core.library.media.picture.widget.largeimage.ImageViewState;

public class GlideImageLoader implements ImageLoader {

    /**
     * A null activity counts as dead, so callers treat it like a finishing one.
     */
    public static boolean isActivityDead(Activity activity) {
        if (activity == null) {
            return true;
        }
        return (activity.isFinishing() || activity.isDestroyed());
    }

    /**
     * Only an Activity, or a ContextWrapper whose immediate base is an Activity, can be judged
     * dead; a null context, an application context or a deeper wrapper chain is reported valid.
     */
    public static boolean isContextValid(Context context) {
        boolean isDead = false;
        if (context instanceof Activity) {
            isDead = isActivityDead((Activity) context);
        } else if (context instanceof ContextWrapper) {
            ContextWrapper cw = (ContextWrapper) context;
            if (cw.getBaseContext() instanceof Activity) {
                isDead = isActivityDead((Activity) cw.getBaseContext());
            }
        }
        return !isDead;
    }

    public static GlideImageLoader instance;

    /**
     * Creates the instance on first use; the second null check inside the lock keeps two threads
     * that both passed the first check from each creating one.
     */
    public static GlideImageLoader getInstance() {
        if (null == instance) {
            synchronized (GlideImageLoader.class) {
                if (null == instance) {
                    instance = new GlideImageLoader();
                }
            }
        }
        return instance;
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        if (!isContextValid(context)) {
            return;
        }
        f.d.a.b_2.u(context).l(url).z0(imageView);
    }

    /**
     * longImageView must be non-null, since it is touched whenever a non-null bitmap arrives;
     * callback may be null.
     */
    @Override
    public void loadLongImage(Context context, String url, final ImageView imageView, final SubsamplingScaleImageView longImageView, final ImageLoadCallback callback) {
        if (!isContextValid(context)) {
            return;
        }
        f.d.a.b_2.u(context)
                .b()
                .D0(url)
                .w0(new f.d.a.t.l.f_2<Bitmap>(imageView) {
                    // onStart here pairs with the onFinish calls in onLoadFailed and i, giving the
                    // caller a start and an end to its progress state.
                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                        if (callback != null) {
                            callback.onStart();
                        }
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        if (callback != null) {
                            callback.onFinish();
                        }
                    }

                    // onFinish fires before the null check, so the caller's progress state ends
                    // even when no bitmap arrives.
                    @Override
                    public void i(Bitmap resource) {
                        if (callback != null) {
                            callback.onFinish();
                        }
                        if (resource == null) {
                            return;
                        }
                        //处理长图问题
                        boolean isLongImage = ImageSizeUtils.isLongImage(resource.getWidth(), resource.getHeight());
                        //isLongImage true longImageView
                        longImageView.setVisibility(isLongImage ? View.VISIBLE : View.GONE);
                        // The two views are always set to opposite visibility, so exactly one
                        // shows regardless of their earlier state.
                        imageView.setVisibility(isLongImage ? View.GONE : View.VISIBLE);
                        // The long view has quick scale and zoom turned on before it receives the
                        // bitmap; the plain view takes the bitmap directly.
                        if (isLongImage) {
                            longImageView.setQuickScaleEnabled(true);
                            longImageView.setZoomEnabled(true);
                            longImageView.setDoubleTapZoomDuration(100);
                            longImageView.setMinimumScaleType(2);
                            longImageView.setDoubleTapZoomDpi(2);
                            longImageView.E0(ImageSource.bitmap(resource), new ImageViewState(0.0F, new PointF(0.0F, 0.0F), 0));
                        } else {
                            imageView.setImageBitmap(resource);
                        }
                    }
                });
    }

    @Override
    public void loadGif(Context context, String url, ImageView imageView) {
        if (!isContextValid(context)) {
            return;
        }
        f.d.a.b_2.u(context).d().D0(url).z0(imageView);
    }

    @Override
    public void loadThumbnail(Context context, String url, ImageView imageView) {
        if (!isContextValid(context)) {
            return;
        }
        f.d.a.b_2.u(context).l(url).W(200, 200).c().X(PlaceholderResId.resourceId).z0(imageView);
    }

    @Override
    public void loadRoundedCorners(Context context, String url, final ImageView imageView) {
        if (!isContextValid(context)) {
            return;
        }
        f.d.a.b_2.u(context).b().D0(url)
                .W(180, 180)
                .c()
                .g0(0.5f)
                .X(PlaceholderResId.resourceId)
                .w0(new f.d.a.t.l.b_2(imageView) {
            // Reads resources from the context passed to loadRoundedCorners, captured by this
            // anonymous target. It hands them and the bitmap to d_2.a and sets the returned c_2 on
            // the view.
            @Override
            public void i(Bitmap resource) {
                c_2 roundedDrawable = d_2.a(context.getResources(), resource);
                roundedDrawable.e(8.0f);
                imageView.setImageDrawable(roundedDrawable);
            }
        });
    }
}

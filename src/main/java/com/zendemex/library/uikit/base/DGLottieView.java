/*
 * A Lottie animation view that also works as a Checkable: checking it replays the animation from
 * the start, and unchecking stops it at the first frame. Every constructor ends in the
 * three-argument one, so each instance logs load failures through the shared
 * DG_LOTTIE_FAILURE_LISTENER, which DGImageEngine.downloadLottie also uses. toggle goes through
 * setChecked, which does nothing when the state is unchanged.
 */
package com.zendemex.library.uikit.base;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Checkable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;

import com.airbnb.lottie.LottieListener;

public class DGLottieView extends LottieAnimationView implements Checkable {

    public static final LottieListener<Throwable> DG_LOTTIE_FAILURE_LISTENER = error -> {
        Log.e("lottie", "------>下载资源失败");
        error.printStackTrace();
    };

    private boolean mChecked;

    public DGLottieView(@NonNull Context context) {
        this(context, null);
    }

    public DGLottieView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public DGLottieView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFailureListener(DG_LOTTIE_FAILURE_LISTENER);
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Exceptions from the animation calls are printed and swallowed, and mChecked has already
        // taken the new value by then.
        try {
            if (mChecked != checked) {
                mChecked = checked;
                cancelAnimation();
                setProgress(0);
                if (checked) {
                    playAnimation();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }
}

/*
 * Holds a host Activity and an optional Fragment through weak references and hands itself to each
 * ImageEditor it creates. ImageEditor.launch reads both references when starting the editor.
 * DoodleListener lists the three outcomes an edit can report: saved with a result, error with a
 * reason, or cancelled.
 */
package doodle;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.zendemex.library.media.model.entity.EditResult;

import java.lang.ref.WeakReference;

/**
 * 涂鸦图片选择器
 */
public class ImageEditorFactory {

    /**
     * Weak references do not keep the screens from being garbage-collected. Once either is
     * collected, getActivity or getFragment returns null.
     */
    public final WeakReference<Activity> activityRef;
    public final WeakReference<Fragment> fragmentRef;

    public ImageEditorFactory(Activity activity) {
        // Wraps a null fragment, so getFragment returns null and launch starts the editor from the
        // activity.
        this(activity, null);
    }

    public ImageEditorFactory(Activity activity, Fragment fragment) {
        this.activityRef = new WeakReference<>(activity);
        this.fragmentRef = new WeakReference<>(fragment);
    }

    public static ImageEditorFactory of(Activity activity) {
        return new ImageEditorFactory(activity);
    }

    public Activity getActivity() {
        return activityRef.get();
    }

    public Fragment getFragment() {
        return fragmentRef != null ? fragmentRef.get() : null;
    }

    public ImageEditor createBuilder() {
        return new ImageEditor(this);
    }

    public interface DoodleListener {

        void onSaved(EditResult editResult);

        void onError(String reason);

        void onCancel();
    }

}

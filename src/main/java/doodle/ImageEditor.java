/*
 * Gathers doodle-editor settings into a DoodleParams and two title strings through chained
 * setters. launch then starts MediaImageEditActivity with these values as intent extras. The host
 * Activity and the optional Fragment come from the ImageEditorFactory passed to the constructor.
 * The listener given to launch is kept in a static field, so each launch that passes its checks
 * replaces the listener of any earlier one.
 */
package doodle;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.zendemex.module.media.view.MediaImageEditActivity;

import app.base.common.click.FastClick;
import com.zendemex.library.media.doodle.DoodleParams;

/**
 * 涂鸦编辑器
 */
public class ImageEditor {

    /**
     * Shared by every ImageEditor instance. Only launch writes it, and only after the fast-click
     * and activity checks pass.
     */
    public static ImageEditorFactory.DoodleListener listener = null;

    public final DoodleParams params;
    public final ImageEditorFactory selector;

    public String titleRight;
    public String titleLeft;

    public ImageEditor(ImageEditorFactory selector) {
        this.selector = selector;
        this.params = new DoodleParams();
    }

    /**
     * 涂鸦图片的path
     */
    public ImageEditor setImagePath(String path) {
        params.imagePath = path;
        return this;
    }

    /**
     * 本地保存的path
     */
    public ImageEditor setSavePath(String path) {
        params.savePath = path;
        return this;
    }

    /**
     * 保存到相册的文件夹名称
     */
    public ImageEditor setSaveToAlbumDir(String albumDir) {
        params.saveDir = albumDir;
        return this;
    }

    /**
     * 是否要保存到相册
     */
    public ImageEditor setSaveToAlbum(boolean save) {
        params.saveToAlbum = save;
        return this;
    }

    /**
     * 右边标题
     */
    public ImageEditor setTitleRight(String title) {
        titleRight = title;
        return this;
    }

    /**
     * 左边边标题
     */
    public ImageEditor setTitleLeft(String title) {
        titleLeft = title;
        return this;
    }

    /**
     * 启动涂鸦界面
     *
     * @param listener 监听
     */
    public void launch(ImageEditorFactory.DoodleListener listener) {
        // A repeated tap inside FastClick's window returns here, before the listener is replaced
        // or a second screen is started.
        if (FastClick.isFastClick()) {
            return;
        }

        final Activity activity = selector.getActivity();
        // The factory holds the activity weakly, so it is null once collected. In that case
        // nothing is stored and nothing starts.
        if (activity == null) {
            return;
        }

        // Set before the activity starts, and only when the launch will actually happen.
        ImageEditor.listener = listener;

        Intent intent = new Intent(selector.getActivity(), MediaImageEditActivity.class);
        intent.putExtra("key_doodle_params", params);
        intent.putExtra("key_doodle_title_right", titleRight);
        intent.putExtra("key_doodle_title_left", titleLeft);

        final Fragment fragment = selector.getFragment();
        // A fragment that is still alive starts the screen itself. Otherwise the activity does,
        // for example when the factory was built with the one-argument constructor.
        if (fragment != null) {
            fragment.startActivity(intent);
        } else {
            activity.startActivity(intent);
        }
    }
}

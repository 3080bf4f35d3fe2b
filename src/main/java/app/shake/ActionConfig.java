/*
 * Describes one action for ActionChooserFragment: an action code plus, depending on the code, a
 * target Uri, an intent to start or permissions to request, and the listener that receives the
 * result. The static factories set only the fields their action uses. forPhotoCapture builds a
 * cache-file Uri for the camera to write into, while the video and audio factories leave the Uri
 * null so the recording app decides where to save.
 */
package app.shake;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * @description 用于拍照、录像、录音、权限申请等操作的配置类
 */
public final class ActionConfig {

    public static ActionConfig fromIntent(final Intent intent) {
        ActionConfig config = new ActionConfig();
        config.setIntent(intent);
        config.setAction(ACTION_INTENT);
        return config;
    }

    /**
     * The array is copied into a mutable list; a null array throws NullPointerException in
     * Arrays.asList.
     */
    public static ActionConfig fromPermissions(final String[] permissions) {
        ActionConfig config = new ActionConfig();
        config.setAction(ACTION_PERMISSIONS);
        config.setPermissions(new ArrayList<>(Arrays.asList(permissions)));
        return config;
    }

    /**
     * The file is named by the current time in milliseconds under the cache directory but is not
     * created here. From Android N a FileProvider content Uri is used, since file Uris handed to
     * other apps throw there. The authority is the package name plus ".provider", which must match
     * a provider the app declares.
     */
    public static ActionConfig forPhotoCapture(Context context) {
        File file = new File(context.getCacheDir().getAbsoluteFile()
                + File.separator + "IMG_" + System.currentTimeMillis() + ".jpg");
        final Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context
                    , context.getPackageName() + ".provider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        ActionConfig config = new ActionConfig();
        config.setUri(uri);
        config.setAction(ACTION_TAKE_PICTURE);
        return config;
    }

    /**
     * No Uri is set, so VideoCaptureContract launches without EXTRA_OUTPUT and the result Uri
     * comes from the recorder's reply.
     */
    public static ActionConfig forVideoCapture(Context context) {
        ActionConfig config = new ActionConfig();
        config.setAction(ACTION_TAKE_VIDEO);
        return config;
    }

    public static ActionConfig forAudioCapture(Context context) {
        ActionConfig config = new ActionConfig();
        config.setAction(ACTION_TAKE_AUDIO);
        return config;
    }

    /**
     * dispatchAction switches on these codes; 0, the value of a new config, matches none of them.
     */
    public static final int ACTION_INTENT = 2;
    public static final int ACTION_PERMISSIONS = 1;
    public static final int ACTION_TAKE_PICTURE = 3;
    public static final int ACTION_TAKE_VIDEO = 4;
    public static final int ACTION_TAKE_AUDIO = 5;

    public int action;
    public int origin;
    public Intent intent;
    public Uri uri;
    public ActionChooserFragment.ChooserCallback listener;
    public ArrayList<String> permissions = new ArrayList<>();

    public int getAction() {
        return action;
    }

    /**
     * Returns null instead of throwing when the listener is absent or of another type, for example
     * a UriCallback requested as a PermissionCallback.
     */
    public <T extends ActionChooserFragment.ChooserCallback> T getListener(Class<T> clz) {
        if (listener != null && clz.isInstance(listener)) {
            return clz.cast(listener);
        }
        return null;
    }

    public Intent getIntent() {
        return intent;
    }

    public ArrayList<String> getPermissions() {
        return permissions;
    }

    public Uri getUri() {
        return uri;
    }

    public void setAction(int action) {
        this.action = action;
    }

    /**
     * Returns this for chaining; dismiss calls it with null.
     */
    public ActionConfig setListener(ActionChooserFragment.ChooserCallback listener) {
        this.listener = listener;
        return this;
    }

    public ActionConfig setOrigin(int origin) {
        this.origin = origin;
        return this;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public void setPermissions(ArrayList<String> permissions) {
        this.permissions = permissions;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }
}

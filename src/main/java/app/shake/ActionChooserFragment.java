/*
 * Runs one action described by an ActionConfig and hands the outcome to the listener stored in
 * that config. The action can be taking a photo, recording video or audio, requesting permissions,
 * or starting an intent for a result. show() replaces any fragment under the "ActionChooser" tag
 * with a new one carrying the config, and onCreate then calls dispatchAction, which picks a
 * permission request or a launcher by the config's action code. A permission result either
 * launches the matching capture launcher or shows a dialog that leads to the app settings and
 * reports an error. Each result path that reaches a callback ends in dismiss, which clears the
 * config's listener and removes the fragment.
 */
package app.shake;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.zendemex.library.uikit.dialog.DGDialogFragment;
import com.zendemex.module.base.R;

import app.util.AppInfo;

import java.util.Map;

/**
 * The fragment is added without a container view, so it shows nothing; it lives for one action and
 * ends in dismiss.
 */
public final class ActionChooserFragment extends Fragment {

    /**
     * 添加ActionChooser Fragment并执行配置的操作
     *
     * @param activity 启动页面
     * @param config   配置
     */
    public static void show(Activity activity, ActionConfig config) {
        // Only a FragmentActivity has the support fragment manager used here; any other activity,
        // or a null config, makes the call return without any callback.
        if (!(activity instanceof FragmentActivity) || config == null) {
            return;
        }
        FragmentActivity fa = (FragmentActivity) activity;
        // At most one chooser lives under the tag, because an earlier one is removed in the same
        // transaction that adds the new one.
        Fragment fragment = fa.getSupportFragmentManager().findFragmentByTag("ActionChooser");
        FragmentTransaction transaction = fa.getSupportFragmentManager().beginTransaction();
        if (fragment != null) {
            transaction.remove(fragment);
        }
        ActionChooserFragment f = new ActionChooserFragment();
        // The config is set on the instance directly, not through fragment arguments; onCreate
        // copies it into a ViewModel so it outlives a configuration change.
        f.config = config;
        transaction.add(f, "ActionChooser");
        // commit throws IllegalStateException once the activity's state has been saved; the
        // fallback accepts that the change may be lost if the activity is later restored.
        try {
            transaction.commit();
        } catch (Exception e) {
            // commit失败时改用commitAllowingStateLoss; the failed transaction counts as committed, so
            // the fallback is a new one.
            transaction = fa.getSupportFragmentManager().beginTransaction();
            if (fragment != null) {
                transaction.remove(fragment);
            }
            transaction.add(f, "ActionChooser").commitAllowingStateLoss();
        }
    }
    /**
     * This is the caller's own object, so what dismiss does to it, clearing the listener, is seen
     * by the caller too.
     */
    public ActionConfig config;
    /**
     * The launchers are registered as field initializers, during construction, which is before the
     * fragment is created as the Activity Result API requires. TakePicture only writes into the
     * Uri given to launch and reports a success flag, so onPhotoTaken reads the Uri back from
     * config.
     */
    public final ActivityResultLauncher<Uri> takePictureLauncher = registerForActivityResult(new ActivityResultContracts.TakePicture(),
            this::onPhotoTaken);
    /**
     * The two custom contracts return the Uri of the recording, or null on a non-OK result.
     */
    public final ActivityResultLauncher<Uri> takeVideoLauncher = registerForActivityResult(new VideoCaptureContract(),
            this::onVideoRecorded);
    public final ActivityResultLauncher<Uri> recordAudioLauncher = registerForActivityResult(new AudioCaptureContract(),
            this::onAudioRecorded);

    /**
     * This is used for ACTION_INTENT, and the listener must implement ActivityResultCallback to be
     * told anything. A null result counts as a cancel; otherwise the raw result code and data are
     * passed on, RESULT_CANCELED included. The fragment is dismissed either way.
     */
    private void deliverActivityResult(ActivityResult result) {
        final ActivityResultCallback cb = config.getListener(ActivityResultCallback.class);
        if (cb != null) {
            if (result == null) {
                cb.onCancel();
            } else {
                cb.onActivityResult(result.getResultCode(), result.getData());
            }
        }
        dismiss();
    }

    /**
     * The map's booleans are not used; each permission is checked again with checkSelfPermission,
     * so grantState[i] holds PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1) for permissions[i].
     * For example, CAMERA granted and RECORD_AUDIO refused gives the states 0 and -1 in the
     * array's key order. dismiss runs only when a context and a PermissionCallback exist.
     */
    private void onPermissionsResult(final Map<String, Boolean> map) {
        final Context context = getContext();
        final PermissionCallback cb = config.getListener(PermissionCallback.class);
        if (context != null && cb != null) {
            final String[] permissions = map.keySet().toArray(new String[0]);
            final int[] grantState = new int[map.size()];
            for (int i = 0; i < permissions.length; i++) {
                grantState[i] = ContextCompat.checkSelfPermission(context, permissions[i]);
            }
            cb.onPermissionsResult(permissions, grantState, null);
            dismiss();
        }
    }

    /**
     * On a grant this launches the recorder with the config's Uri, which forAudioCapture leaves
     * null. On a denial it shows the settings dialog, and reportError tells a UriCallback and
     * dismisses.
     */
    private void onAudioPermissionResult(final ActionConfig action, Boolean isGranted) {
        if (isGranted) {
            recordAudioLauncher.launch(action.getUri());
        } else {
            showDeniedDialog();
            reportError("TakeAudio fail permissions denied");
        }
    }

    private void onCameraPermissionResult(final ActionConfig action, Boolean isGranted) {
        if (isGranted) {
            takePictureLauncher.launch(action.getUri());
        } else {
            showDeniedDialog();
            reportError("TakePicture fail permissions denied");
        }
    }

    /**
     * Video needs both camera and audio, so any false in the map counts as a denial; an empty map
     * counts as granted.
     */
    private void onVideoPermissionsResult(final ActionConfig action, Map<String, Boolean> map) {
        final boolean hasDenied = map.containsValue(Boolean.FALSE);
        if (hasDenied) {
            showDeniedDialog();
            reportError("TakeVideo fail permissions denied");
        } else {
            takeVideoLauncher.launch(action.getUri());
        }
    }

    /**
     * A null config returns without dismissing; this is the state after onCreate found nothing
     * kept for a recreated fragment.
     */
    private void onPhotoTaken(Boolean success) {
        if (config == null) {
            return;
        }
        UriCallback callback = config.getListener(UriCallback.class);
        if (callback != null) {
            if (success) {
                callback.onUriResult(config.getUri());
            } else {
                callback.onError("TakePicture fail");
            }
        }
        dismiss();
    }

    /**
     * A null Uri means the contract saw a non-OK result code, or got no Uri from either the output
     * extra or the reply intent.
     */
    private void onVideoRecorded(Uri uri) {
        if (config == null) {
            return;
        }
        UriCallback callback = config.getListener(UriCallback.class);
        if (callback != null) {
            if (uri != null) {
                callback.onUriResult(uri);
            } else {
                callback.onError("TakeVideo fail");
            }
        }
        dismiss();
    }

    private void onAudioRecorded(Uri uri) {
        if (config == null) {
            return;
        }
        UriCallback callback = config.getListener(UriCallback.class);
        if (callback != null) {
            if (uri != null) {
                callback.onUriResult(uri);
            } else {
                callback.onError("TakeAudio fail");
            }
        }
        dismiss();
    }


    /**
     * The listener is cleared before removal so later result paths find no callback. Because
     * config is the caller's object, a config reused with show needs its listener set again.
     */
    public final void dismiss() {
        FragmentActivity activity = getActivity();
        if (config != null) {
            config.setListener(null);
        }
        // A fragment with no activity is not removed here.
        if (activity != null) {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.remove(this);
            try {
                transaction.commit();
            } catch (Exception e) {
                // commit失败时改用commitAllowingStateLoss, in a new transaction: the failed one counts
                // as committed.
                activity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Only a UriCallback hears about the error, while the fragment is dismissed whatever the
     * listener type. config must be non-null here.
     */
    public final void reportError(String err) {
        UriCallback callback = config.getListener(UriCallback.class);
        if (callback != null) {
            callback.onError(err);
        }
        dismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action starts from onCreate; registering a launcher after this point, as the ask and
        // launch methods do, may throw and fall into the catch in dispatchAction. The config is
        // kept in a ViewModel, so a screen recreated while the camera or recorder is open gets it
        // back for the result; the action is not started again. With none kept (the process was
        // gone), nobody waits for the result and the fragment removes itself.
        ConfigHolder holder = new ViewModelProvider(this).get(ConfigHolder.class);
        // savedInstanceState is null only on first creation, and the holder is filled before
        // dispatch so that a later recreation finds the config.
        if (savedInstanceState == null) {
            holder.config = config;
            dispatchAction();
        } else {
            config = holder.config;
            if (config == null) {
                dismiss();
            }
        }
    }

    /**
     * Obtained with ViewModelProvider(this), so it is scoped to this fragment: it survives
     * configuration changes and is cleared when the fragment is removed for good.
     */
    public static class ConfigHolder extends ViewModel {
        public ActionConfig config;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * A null intent starts nothing, and the fragment stays added with no callback.
     */
    public final void launchIntent(final ActionConfig action) {
        final Intent intent = action.getIntent();
        if (intent != null) {
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::deliverActivityResult)
                    .launch(intent);
        }
    }

    /**
     * An empty array returns without any callback or dismiss, so the fragment stays added.
     */
    public final void askPermissions(String[] permissions) {
        if (permissions.length == 0) {
            return;
        }
        registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onPermissionsResult)
                .launch(permissions);
    }

    public final void askAudioPermission(final ActionConfig action) {
        registerForActivityResult(new ActivityResultContracts.RequestPermission(), (isGranted) -> onAudioPermissionResult(action, isGranted))
                .launch(Manifest.permission.RECORD_AUDIO);
    }

    public final void askCameraPermission(final ActionConfig action) {
        registerForActivityResult(new ActivityResultContracts.RequestPermission(), (isGranted) -> onCameraPermissionResult(action, isGranted))
                .launch(Manifest.permission.CAMERA);
    }

    /**
     * Both permissions go into one request so that onVideoPermissionsResult sees them together in
     * one map.
     */
    public final void askCameraAndAudioPermissions(final ActionConfig action) {
        String[] permissions = {Manifest.permission.CAMERA
                , Manifest.permission.RECORD_AUDIO};
        registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), (permissionsMap) -> onVideoPermissionsResult(action, permissionsMap))
                .launch(permissions);
    }

    /**
     * Unknown codes, including 0 from a config whose action was never set, fall to the default
     * branch and do nothing. Any exception while registering or launching is passed to whatever
     * ChooserCallback the config holds, prefixed with a "call failed" label, and then the fragment
     * is dismissed.
     */
    public final void dispatchAction() {
        if (config == null) {
            return;
        }
        try {
            int action = config.getAction();
            switch (action) {
                case ActionConfig.ACTION_TAKE_PICTURE:
                    askCameraPermission(config);
                    break;
                case ActionConfig.ACTION_TAKE_VIDEO:
                    askCameraAndAudioPermissions(config);
                    break;
                case ActionConfig.ACTION_PERMISSIONS:
                    // The permission list must be non-null here; fromPermissions and the field's
                    // initial value both supply one.
                    askPermissions(config.getPermissions().toArray(new String[0]));
                    break;
                case ActionConfig.ACTION_TAKE_AUDIO:
                    askAudioPermission(config);
                    break;
                case ActionConfig.ACTION_INTENT:
                    launchIntent(config);
                    break;
                default:
                    break;
            }
        } catch (final Exception ex) {
            ChooserCallback callback = config.getListener(ChooserCallback.class);
            if (callback != null) {
                callback.onError("调用失败：" + ex.getMessage());
            }
            dismiss();
        }
    }

    /**
     * The dialog appears only while attached to an activity. The positive button opens the app's
     * settings page, and the negative button has no handler of its own.
     */
    public final void showDeniedDialog() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        DGDialogFragment.create()
                .setContent(activity.getResources().getString(R.string.common_permission_title_format, AppInfo.getAppName()))
                .setAutoDismiss(true)
                .setNegativeButton(R.string.common_permission_cancel, ContextCompat.getColor(activity, R.color.colorGray), null)
                .setPositiveButton(R.string.common_permission_setting,
                        (dialog, which, config) -> {
                            AppInfo.openAppSettings();
                        })
                .build()
                .showDialog(activity, "showDeniedPermissions");
    }


    /**
     * The contract keeps the Uri passed to launch so parseResult can return it. The instance
     * belongs to a field launcher that is built again on recreation, so after that pendingUri is
     * null and the reply intent's data is used.
     */
    public static class VideoCaptureContract extends ActivityResultContract<Uri, Uri> {
        public Uri pendingUri;

        @Override
        public Intent createIntent(Context context, Uri input) {
            final Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            pendingUri = input;
            if (pendingUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, pendingUri);
            }
            return intent;
        }

        @SuppressLint("UnknownNullness")
        @Override
        public final Uri parseResult(int resultCode, @Nullable Intent intent) {
            // With RESULT_OK the output Uri that was set is returned, even without a result intent;
            // without one, the intent's Uri (none without an intent).
            if (resultCode != Activity.RESULT_OK) {
                return null;
            }
            final Uri data = intent == null ? null : intent.getData();
            return pendingUri == null ? data : pendingUri;
        }

        /**
         * Returning null means a launch always starts the capture activity instead of answering at
         * once.
         */
        @Nullable
        @Override
        public final SynchronousResult<Uri> getSynchronousResult(@SuppressLint("UnknownNullness") Context context, Uri input) {
            return null;
        }
    }

    /**
     * Same shape as VideoCaptureContract, but it uses the sound-recorder action.
     */
    public static class AudioCaptureContract extends ActivityResultContract<Uri, Uri> {
        public Uri pendingUri;

        @Override
        public Intent createIntent(Context context, Uri input) {
            final Intent intent = new Intent(android.provider.MediaStore.Audio.Media.RECORD_SOUND_ACTION);
            pendingUri = input;
            if (pendingUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, pendingUri);
            }
            return intent;
        }

        /**
         * Example: with no output Uri given, RESULT_OK plus a reply intent carrying a content Uri
         * returns that Uri. RESULT_CANCELED returns null, and onAudioRecorded then reports
         * "TakeAudio fail".
         */
        @SuppressLint("UnknownNullness")
        @Override
        public final Uri parseResult(int resultCode, @Nullable Intent intent) {
            if (resultCode != Activity.RESULT_OK) {
                return null;
            }
            final Uri data = intent == null ? null : intent.getData();
            return pendingUri == null ? data : pendingUri;
        }

        @Nullable
        @Override
        public final SynchronousResult<Uri> getSynchronousResult(@SuppressLint("UnknownNullness") Context context, Uri input) {
            return null;
        }
    }

    /**
     * This is the base of each listener type. ActionConfig.getListener returns the stored listener
     * only when it implements the asked-for subtype, so the caller must pick the subtype that
     * matches the action. onCancel is called only on the intent path.
     */
    public interface ChooserCallback {

        void onCancel();

        void onError(String errMsg);
    }

    /**
     * This is the listener for ACTION_PERMISSIONS; the bundle argument is always null here.
     */
    public interface PermissionCallback extends ChooserCallback {

        void onPermissionsResult(String[] permissions, int[] result, Bundle bundle);
    }

    public interface ActivityResultCallback extends ChooserCallback {

        void onActivityResult(int resultCode, Intent data);
    }

    /**
     * This is the listener for the photo, video and audio actions, and it also receives their
     * permission-denied errors.
     */
    public interface UriCallback extends ChooserCallback {

        void onUriResult(Uri uri);
    }
}

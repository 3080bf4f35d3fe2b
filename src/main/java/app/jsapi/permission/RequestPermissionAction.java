/*
 * Asks the user for the runtime permissions behind the group label given in the name argument, and
 * reports the outcome through the callback as {"status": code}. The codes are 1 for granted, 2 for
 * denied, and -1 when the label is unknown or has no permissions. A real request answers only
 * after PermissionUtils reports the user's choice, while the other paths answer at once. Every
 * path calls onSuccess, so a refusal is carried in the status value and never as an error.
 */
package app.jsapi.permission;

import android.Manifest;
import android.os.Build;

import app.bridge.event.BaseBridgeHandler;
import com.blankj.utilcode.util.PermissionUtils;
import app.api.BridgeCallback;
import app.api.BridgeSource;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RequestPermissionAction extends BaseBridgeHandler<JSONObject> {

    /**
     * Group-label table with the same content as CheckPermissionsAction's. Lookup uses the exact
     * case of the label, and Notifications maps to an empty array, so requesting it always yields
     * -1.
     */
    public static final Map<String, String[]> permissionGroups = new HashMap<>();

    static {
        String locationLabel = "Location";
        String[] locationPermissions = {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };
        permissionGroups.put(locationLabel, locationPermissions);
        String cameraLabel = "Camera";
        String[] cameraPermissions = {
                Manifest.permission.CAMERA,
        };
        permissionGroups.put(cameraLabel, cameraPermissions);
        String AudioLabel = "Microphone";
        String[] AudioPermissions = {
                Manifest.permission.RECORD_AUDIO,
        };
        permissionGroups.put(AudioLabel, AudioPermissions);
        String ReadContactsLabel = "ReadContacts";
        String[] ReadContactsPermissions = {
                Manifest.permission.READ_CONTACTS,
        };
        permissionGroups.put(ReadContactsLabel, ReadContactsPermissions);
        String WriteContactsLabel = "WriteContacts";
        String[] WriteContactsPermissions = {
                Manifest.permission.WRITE_CONTACTS,
        };
        permissionGroups.put(WriteContactsLabel, WriteContactsPermissions);
        String ReadPhoneStateLabel = "ReadPhoneState";
        String[] ReadPhoneStatePermissions = {
                Manifest.permission.READ_PHONE_STATE,
        };
        permissionGroups.put(ReadPhoneStateLabel, ReadPhoneStatePermissions);
        permissionGroups.put("Notifications", new String[0]);
        String ReadPhotosLabel = "ReadPhotos";
        String[] ReadPhotosPermissions = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
        };
        permissionGroups.put(ReadPhotosLabel, ReadPhotosPermissions);
        String WritePhotosLabel = "WritePhotos";
        String[] WritePhotosPermissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
        permissionGroups.put(WritePhotosLabel, WritePhotosPermissions);
    }

    @Override
    public void handle(BridgeSource src, JSONObject args, final BridgeCallback callback) {
        Map<String, Object> result = new HashMap<>();
        String name = args.optString("name");
        String[] permissions = permissionGroups.get(name);
        // An unknown name such as "camera" and the empty Notifications group both end up here and
        // report -1 without showing any prompt.
        if (permissions == null || permissions.length == 0) {
            result.put("status", -1);
            callback.onSuccess(new JSONObject(result));
        } else {
            // 有效权限组，会自己拉起授权弹窗
            boolean scopedStoragePhotos = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    && ("ReadPhotos".equalsIgnoreCase(name) || "WritePhotos".equalsIgnoreCase(name));
            // On Android 10 and later the two photo groups reply 1 without prompting and without
            // checking the storage grant; unlike checkPermissions, the app's target SDK is not
            // considered. Because the map lookup above matches case exactly, only the exact labels
            // get this far, even though this test uses equalsIgnoreCase.
            if (scopedStoragePhotos) {
                // 直接返回成功
                result.put("status", 1);
                callback.onSuccess(new JSONObject(result));
                return;
            }
            // PermissionUtils shows the system permission dialog. onGranted runs only when every
            // permission in the group is granted, and onDenied runs otherwise, so Location with
            // coarse granted but fine denied reports 2.
            PermissionUtils.permission(permissions).callback(new PermissionUtils.SimpleCallback() {
                @Override
                public void onGranted() {
                    // Both callbacks write into the same result map declared at the top of handle,
                    // then serialize it for the reply.
                    result.put("status", 1);
                    callback.onSuccess(new JSONObject(result));
                }

                @Override
                public void onDenied() {
                    result.put("status", 2);
                    callback.onSuccess(new JSONObject(result));
                }
            }).request();
        }
    }

    @Override
    public String getName() {
        return "requestPermission";
    }
}

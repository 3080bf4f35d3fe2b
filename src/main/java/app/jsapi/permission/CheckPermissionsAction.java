/*
 * Reports a status code for each permission group label in the checkList argument: 1 when granted,
 * 2 when not granted, 3 when the device lacks the hardware, and -1 for an unknown label. All grant
 * states are computed up front into a label-to-Boolean map, and each requested label is then
 * looked up in it. The reply has the shape {"checkResult": {label: code}}.
 */
package app.jsapi.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import app.bridge2.ResultCode;
import app.bridge.event.BaseBridgeHandler;
import com.blankj.utilcode.util.NotificationUtils;
import com.blankj.utilcode.util.PermissionUtils;
import app.api.BridgeResponse;
import app.api.BridgeSource;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckPermissionsAction extends BaseBridgeHandler<JSONObject> {

    /**
     * Maps each group label to the runtime permissions it covers. Notifications maps to an empty
     * array because it has no runtime permission here. RequestPermissionAction holds a table with
     * the same content.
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
    public BridgeResponse handle(BridgeSource src, JSONObject args) {
        Context context = src.context();
        Map<String, Boolean> hasFeature = new HashMap<>();
        // Camera is the only label with a hardware check; FEATURE_CAMERA_ANY is true for any
        // front, back or external camera.
        hasFeature.put("Camera", context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY));

        JSONArray checkListArgs = args.optJSONArray("checkList");
        // An absent or empty checkList fails with NON_EMPTY_PARAMETER before any permission is
        // queried.
        if (checkListArgs == null || checkListArgs.length() == 0) {
            return BridgeResponse.error(ResultCode.NON_EMPTY_PARAMETER.getErrCode(), "checkList is null or empty");
        }
        int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
        Map<String, Integer> checkResult = new HashMap<>(checkListArgs.length());
        Map<String, Boolean> hasPermission = new HashMap<>();
        // When PermissionUtils.isGranted is given several permissions, it is true only if all of
        // them are granted, so Location counts as granted only when both fine and coarse location
        // are granted.
        hasPermission.put("Location", PermissionUtils.isGranted(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION));
        hasPermission.put("Camera", PermissionUtils.isGranted(Manifest.permission.CAMERA));
        hasPermission.put("Microphone", PermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO));
        hasPermission.put("ReadContacts", PermissionUtils.isGranted(Manifest.permission.READ_CONTACTS));
        hasPermission.put("WriteContacts", PermissionUtils.isGranted(Manifest.permission.WRITE_CONTACTS));
        hasPermission.put("ReadPhoneState", PermissionUtils.isGranted(Manifest.permission.READ_PHONE_STATE));
        // Notifications is read from NotificationUtils, not from a runtime permission.
        hasPermission.put("Notifications", NotificationUtils.areNotificationsEnabled());
        // From Q target upward on a Q or later device, ReadPhotos and WritePhotos report granted
        // without asking PermissionUtils.
        boolean scopedStorage = targetSdkVersion >= Build.VERSION_CODES.Q && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        // Example: an app targeting SDK 29 on an Android 10 device gets true whatever the storage
        // grant is. An app targeting SDK 28 on the same device still depends on
        // READ_EXTERNAL_STORAGE.
        hasPermission.put("ReadPhotos", scopedStorage || PermissionUtils.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE));
        hasPermission.put("WritePhotos", scopedStorage || PermissionUtils.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        for (int i = 0; i < checkListArgs.length(); i++) {
            String key = checkListArgs.optString(i);
            Boolean hasFeatureValue = hasFeature.get(key);
            // A missing feature takes priority over the permission state, so Camera on a device
            // without a camera reports 3 even when the permission is granted. Labels with no
            // feature entry skip this check.
            if (hasFeatureValue != null && !hasFeatureValue) {
                checkResult.put(key, 3);
                continue;
            }
            Boolean hasPermissionValue = hasPermission.get(key);
            // Labels are matched case-sensitively, so "camera" counts as unknown and yields -1. A
            // duplicate label overwrites its earlier entry with the same code.
            if (hasPermissionValue == null) {
                checkResult.put(key, -1);
            } else if (hasPermissionValue) {
                checkResult.put(key, 1);
            } else {
                checkResult.put(key, 2);
            }
        }
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("checkResult", checkResult);
        return BridgeResponse.successWithData(new JSONObject(resultMap));
    }

    @Override
    public String getName() {
        return "checkPermissions";
    }
}

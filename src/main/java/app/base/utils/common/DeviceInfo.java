package app.base.utils.common;

import com.blankj.utilcode.util.DeviceUtils;

import app.device.id.DeviceIdUtils;

/**
 * Facts about the device: model and ids.
 */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    public static String getModel() {
        return DeviceUtils.getModel();
    }

    public static String getAndroidId() {
        return DeviceUtils.getAndroidID();
    }

    /** An id kept for this installation when the device gives no Android id. */
    public static String getFallbackId() {
        return DeviceUtils.getUniqueDeviceId();
    }

    /** The app's id of this device (DeviceIdUtils: md5 of the Android id and build fingerprint). */
    public static String getUniqueDeviceId() {
        // This wraps DeviceIdUtils, not DeviceUtils.getUniqueDeviceId, which getFallbackId uses.
        return DeviceIdUtils.getDeviceId();
    }
}

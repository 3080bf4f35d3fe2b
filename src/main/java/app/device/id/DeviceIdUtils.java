/*
 * Supplies a device id: the MD5 of the Android id (or a fallback id) joined with the build
 * fingerprint. The id is stored under KEY_APP_UDID and cached in a volatile static.
 */
package app.device.id;

import android.os.Build;
import android.text.TextUtils;

import com.blankj.utilcode.util.EncryptUtils;

import app.base.utils.common.DeviceInfo;
import app.logging.Logger;
import app.storage.StorageManager;

public class DeviceIdUtils {

  /**
   * 设备id，由 aid+FINGERPRINT 的 md5 生成
   */
  public static volatile String mDeviceId;

  public static String getDeviceId() {
    return getDeviceId("", true);
  }

  public static String getDeviceId(String tag, boolean readDiskCache) {
    // 直接返回生成的设备信息
    if (!readDiskCache) {
      // Without the disk cache every call regenerates the id and overwrites both the stored and
      // cached values.
      return generateDeviceId(tag);
    }
    // 从磁盘缓存读取设备信息
    if (mDeviceId == null) {
      // The second null check inside the lock stops two threads from both reading storage. When
      // nothing is stored, the id is generated inside the lock, which also sets mDeviceId.
      synchronized (DeviceInfo.class) {
        if (mDeviceId == null) {
          String userIdKey = "KEY_APP_UDID";
          String savedUserId = StorageManager.INSTANCE.getStorage().getString(userIdKey, null);
          if (savedUserId != null) {
            mDeviceId = savedUserId;
          } else {
            return generateDeviceId(tag);
          }
        }
      }
    }
    return mDeviceId;
  }

  /**
   * 生成设备信息
   */
  public static String generateDeviceId(String tag) {
    try {
      String rawId = DeviceInfo.getAndroidId();
      // aId为空时，使用备用标识
      if (TextUtils.isEmpty(rawId)) {
        rawId = DeviceInfo.getFallbackId();
      }
      rawId = rawId + Build.FINGERPRINT;
      // The result is a lowercase hex digest, persisted so it survives restarts. On any exception
      // the fallback id is returned as is and nothing is cached.
      mDeviceId = EncryptUtils.encryptMD5ToString(rawId).toLowerCase();
      StorageManager.INSTANCE.getStorage().putString("KEY_APP_UDID", mDeviceId);
      Logger.INSTANCE.info("aId+FINGERPRINT:%s, md5:%s", rawId, mDeviceId);
    } catch (Exception e) {
      return DeviceInfo.getFallbackId();
    }
    return mDeviceId;
  }
}

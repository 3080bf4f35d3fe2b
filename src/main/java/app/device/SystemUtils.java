/*
 * Reads memory figures and HarmonyOS details, and shares a file through the system chooser. The
 * memory getters turn byte or kilobyte counts into whole megabytes and return 0 when a lookup
 * throws. The HarmonyOS helpers use reflection and fall back to false or an empty string.
 */
package app.device;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Process;
import android.os.StrictMode;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.zendemex.library.base.FrameworkFacade;

import java.io.File;
import java.lang.reflect.Method;

/**
 * 系统信息工具类
 *
 */

public class SystemUtils {

  /**
   * @return 获取当前可用内存
   */
  public static int getAvailableMemoryMb() {
    try {
      ActivityManager activityManager = (ActivityManager)
          FrameworkFacade.INSTANCE.getEnvironment().getApp().getSystemService(Context.ACTIVITY_SERVICE);
      ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
      activityManager.getMemoryInfo(memoryInfo);
      // availMem is in bytes, so dividing by 1024 twice gives megabytes, and the cast drops the
      // fraction: 3,221,225,472 bytes gives 3072.
      return (int) (memoryInfo.availMem / 1024f / 1024f);
    } catch (Exception e) {
      return 0;
    }
  }

  /**
   * @return 获取 HarmonyOs 信息
   */
  public static String getHarmonyOsInfo() {
    return formatHarmonyOs("/");
  }

  /**
   * @return 格式化 HarmonyOs 信息，带拼接字符串
   */
  public static String formatHarmonyOs(String connector) {
    String harmonyOs = "";
    if (isHarmonyOs()) {
      // With connector "/" and version "3.0.0" this gives "HarmonyOS/3.0.0". If the version
      // property can't be read, the result is "HarmonyOS/".
      harmonyOs = "HarmonyOS" + connector + getHarmonyOsPlatformVersion();
    }
    return harmonyOs;
  }

  /**
   * @return 获取 HarmonyOS 系统版本号，没有时返回空串
   */
  public static String getHarmonyOsPlatformVersion() {
    String ret = "";
    try {
      // SystemProperties is reached by reflection. Any failure is printed and leaves the empty
      // string.
      Class<?> cls = Class.forName("android.os.SystemProperties");
      Method m = cls.getDeclaredMethod("get", String.class);
      String version = (String) m.invoke(cls, "hw_sc.build.platform.version");
      if (!TextUtils.isEmpty(version)) {
        ret = version;
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return ret;
  }

  /**
   * @return 获取当前应用PSS内存大小(单位兆)
   */
  public static int getPssMemoryMb() {
    try {
      Runtime.getRuntime().totalMemory();
      Debug.MemoryInfo memoryInfo = null;
      // Above API 28 the process reads its own figures through Debug. Older versions ask
      // ActivityManager for this pid and keep the first entry, leaving null if nothing comes back.
      // getTotalPss is in kilobytes, so 204,800 KB becomes 200.
      if (Build.VERSION.SDK_INT > 28) {
        memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);
      } else {
        ActivityManager activityManager = (ActivityManager)
            FrameworkFacade.INSTANCE.getEnvironment().getApp()
                .getSystemService(Context.ACTIVITY_SERVICE);
        Debug.MemoryInfo[] memInfo = activityManager.getProcessMemoryInfo(
            new int[]{Process.myPid()});
        if (memInfo != null && memInfo.length > 0) {
          memoryInfo = memInfo[0];
        }
      }
      if (memoryInfo != null) {
        return (int) (memoryInfo.getTotalPss() / 1024f);
      }
      return 0;
    } catch (Exception e) {
      return 0;
    }
  }

  /**
   * @return 获取系统总内存
   */
  public static int getTotalMemoryMb() {
    try {
      ActivityManager activityManager = (ActivityManager)
          FrameworkFacade.INSTANCE.getEnvironment().getApp()
              .getSystemService(Context.ACTIVITY_SERVICE);
      ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
      activityManager.getMemoryInfo(memoryInfo);
      return (int) (memoryInfo.totalMem / 1024f / 1024f);
    } catch (Exception e) {
      return 0;
    }
  }

  /**
   * @return 是否是 HarmonyOS 系统
   */
  public static boolean isHarmonyOs() {
    try {
      // If the class or method can't be found or invoked, the catch answers false. Otherwise the
      // brand must equal "Harmony", ignoring case.
      Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
      Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
      return osBrand != null && "Harmony".equalsIgnoreCase(osBrand.toString());
    } catch (Throwable e) {
      return false;
    }
  }

  public static void shareFile(Context context, String filePath) {
    Intent share = new Intent(Intent.ACTION_SEND);
    Uri uri;
    // 是否是Android 7.0 及以上
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      // From Android 7.0 the file is exposed through a FileProvider whose authority is the package
      // name plus ".provider", and the receiver gets read permission. Older versions pass a plain
      // file URI.
      uri = FileProvider.getUriForFile(context.getApplicationContext(),
          context.getPackageName() + ".provider", new File(filePath));
      share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    } else {
      StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
      StrictMode.setVmPolicy(builder.build());
      builder.detectFileUriExposure();
      uri = Uri.fromFile(new File(filePath));
    }
    share.putExtra(Intent.EXTRA_STREAM, uri);
    try {
      MediaMetadataRetriever retriever = new MediaMetadataRetriever();
      retriever.setDataSource(filePath);
      String mimeType = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
      share.setType(mimeType);
    } catch (Exception e) {
      share.setType("*/*");
    }
    // setFlags replaces all earlier flags, which clears the read grant added for the FileProvider
    // URI, so the next line adds it back. NEW_TASK lets a non-Activity context start the chooser.
    share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    context.startActivity(Intent.createChooser(share, "分享"));
  }
}

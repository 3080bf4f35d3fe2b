/*
 * Sets up crash reporting. It builds a user strategy with four values: the device id, the channel
 * read from config, the device model, and whether uploads come from the main process. It then
 * starts the SDK with that strategy and the app's debug flag.
 */
package app.device;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

import com.blankj.utilcode.util.ProcessUtils;

import app.util.AppInfo;
import lib.util.ConfigUtils;
import app.base.utils.common.DeviceInfo;
import app.device.id.DeviceIdUtils;

public class CrashReporter {

  public static void initCrashReport(Context context) {
    CrashReport.UserStrategy userStrategy = new CrashReport.UserStrategy(context);
    userStrategy.setUploadProcess(ProcessUtils.isMainProcess());
    userStrategy.setDeviceID(DeviceIdUtils.getDeviceId());
    userStrategy.setAppChannel(ConfigUtils.getString("FWZ_APP_CHANNEL"));
    userStrategy.setDeviceModel(DeviceInfo.getModel());
    // Debug mode is passed from the build flag.
    CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", AppInfo.isDebug(), userStrategy);
  }
}

// Stand-in for Tencent Bugly's crash report SDK (the real one uploads to its servers at init): keeps the app's settings and writes each uncaught crash to a local file.
package com.tencent.bugly.crashreport;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Crash reporting without a server: once started, an uncaught exception is written, with the
 * app id, channel, device id and model, to {@code files/crash/<time>.txt}, then handed on to the
 * handler that was there before.
 */
public class CrashReport {

    private static volatile UserStrategy strategy;
    private static volatile String appId;

    /**
     * isDebug is ignored in this stub. In Bugly it turns on debug logging.
     */
    public static void initCrashReport(Context context, String appId, boolean isDebug, UserStrategy userStrategy) {
        CrashReport.appId = appId;
        CrashReport.strategy = userStrategy;
        final File dir = new File(context.getFilesDir(), "crash");
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            if (userStrategy == null || userStrategy.uploadProcess) {
                write(dir, thread, error);
            }
            if (previous != null) {
                previous.uncaughtException(thread, error);
            }
        });
    }

    private static void write(File dir, Thread thread, Throwable error) {
        dir.mkdirs();
        try (PrintWriter out = new PrintWriter(new FileWriter(new File(dir, System.currentTimeMillis() + ".txt")))) {
            UserStrategy s = strategy;
            out.println("appId=" + appId);
            if (s != null) {
                out.println("channel=" + s.appChannel + " deviceId=" + s.deviceId + " model=" + s.deviceModel);
            }
            out.println("thread=" + thread.getName());
            error.printStackTrace(out);
        } catch (Exception ignore) {
        }
    }

    /** The app's report settings. */
    public static class UserStrategy {
        boolean uploadProcess = true;
        String deviceId;
        String appChannel;
        String deviceModel;

        public UserStrategy(Context context) {
        }

        public void setUploadProcess(boolean uploadProcess) {
            this.uploadProcess = uploadProcess;
        }

        public void setDeviceID(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setAppChannel(String appChannel) {
            this.appChannel = appChannel;
        }

        public void setDeviceModel(String deviceModel) {
            this.deviceModel = deviceModel;
        }
    }
}

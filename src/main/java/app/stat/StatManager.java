/*
 * Process-wide holder of the statistics state: config, dispatcher, and the device and network
 * details that StatEvent reads when finishing an event. init must run first. It builds the
 * dispatcher (which also initializes SessionTracker), registers it with LogScheduler, caches the
 * screen size, app version, channels, session id and time zone, marks the first launch in storage,
 * and starts the IP lookup. Until a config with logging enabled is set, upload and save calls
 * return without sending anything. IP addresses are looked up on a pool thread at init and on each
 * reconnect.
 */
package app.stat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.NetworkUtils;

import com.blankj.utilcode.util.ScreenUtils;

import app.util.AppInfo;
import app.logging2.EventLog;
import app.logging2.LogScheduler;
import app.log.DgStatLog;
import app.network.ip.IpUtils;
import app.storage.StorageManager;
import f.f.threadpool.TaskExecutor;

import java.util.Calendar;
import java.util.concurrent.Executor;

/**
 * 统计管理器
 */
public class StatManager {

    @SuppressLint("StaticFieldLeak")
    public static class StatManagerHolder {
        public static final StatManager INSTANCE = new StatManager();
        public static StatManager getInstance() {
            return INSTANCE;
        }
    }

    public static StatManager getInstance() {
        return StatManagerHolder.getInstance();
    }

    public final Executor ioExecutor;
    public StatConfig config;
    public Context appContext;

    public Runnable networkCheckTask;
    public String installChannel;
    public String promotionChannel;
    public String sessionId;

    public String appVersion;
    public String stateKey;
    public String screenSize;
    public int timezoneOffset;
    public StatDispatcher dispatcher;
    public String recentRoot;
    public boolean firstLaunch;
    public String ipv4;
    public String ipv6;

    public StatManager() {
        this.ioExecutor = TaskExecutor.getCachedExecutor();
    }

    public String getAppVersion() {
        return appVersion;
    }

    @Deprecated
    public String getChannel() {
        // Falls back to the install channel when no promotion channel is set. After init, both
        // hold the same config channel.
        return TextUtils.isEmpty(promotionChannel) ? installChannel : promotionChannel;
    }

    public StatDispatcher getDispatcher() {
        return dispatcher;
    }

    public String getInstallChannel() {
        return installChannel;
    }

    public String getRecentRoot() {
        return recentRoot;
    }

    public String getNetworkType() {
        return IpUtils.getNetworkType();
    }

    public String getIpv4() {
        return ipv4;
    }

    public String getIpv6() {
        return ipv6;
    }

    public String getPromotionChannel() {
        return promotionChannel;
    }

    public String getScreenSize() {
        return screenSize;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getTimezoneOffset() {
        return timezoneOffset;
    }

    public String getSessionKey() {
        return stateKey;
    }

    public String getUploadKey() {
        // Throws NullPointerException before init, because config is still null.
        return config.getStateUploadKey();
    }

    public void init(Context context, StatConfig config) {
        // Keeps the application context rather than the one passed in, so this long-lived
        // singleton does not hold on to an activity.
        this.appContext = context.getApplicationContext();
        this.config = config;
        this.dispatcher = new StatDispatcher(context, config);
        LogScheduler.init(context);
        LogScheduler.register(dispatcher);
        // Formatted as width*height, for example 1080*2340.
        this.screenSize = ScreenUtils.getScreenWidth() + "*" + ScreenUtils.getScreenHeight();
        this.appVersion = AppInfo.getVersionName();
        this.installChannel = config.getChannel();
        this.promotionChannel = config.getChannel();
        this.sessionId = config.getSessionId();
        Calendar calendar = Calendar.getInstance();
        // Minutes west of UTC, taking daylight saving into account. Example: at UTC+8 with no DST,
        // the offsets sum to 28,800,000 ms, which gives -480.
        timezoneOffset = -(calendar.get(Calendar.ZONE_OFFSET) +
                calendar.get(Calendar.DST_OFFSET)) / 60000;
        String firstLaunch = "first_launch";
        StorageManager storageManager = StorageManager.INSTANCE;
        // The flag is set only in the process that first finds the key missing. The stored false
        // is never read; only the key's presence matters.
        if (!storageManager.getStorage().contains(firstLaunch)) {
            this.firstLaunch = true;
            storageManager.getStorage().putBoolean(firstLaunch, false);
        }
        registerNetworkListener();
    }

    public final void registerNetworkListener() {
        // Checks once right away, then again on each reconnect; a disconnect does nothing.
        checkNetwork();
        NetworkUtils.registerNetworkStatusChangedListener(new NetworkUtils.OnNetworkStatusChangedListener() {
            @Override
            public void onDisconnected() {}

            @Override
            public void onConnected(NetworkUtils.NetworkType networkType) {
                DgStatLog.logDebug("----网络连接成功");
                onNetworkConnected(StatManager.this);
            }
        });
    }

    public static void onNetworkConnected(StatManager manager) {
        manager.checkNetwork();
    }

    public boolean isDisabled() {
        // A null config means init has not run; otherwise the builder's logEnabled setting
        // decides.
        return config == null || !config.isLogEnabled();
    }

    public EventLog createEvent(String eventId) {
        if (TextUtils.isEmpty(eventId)) {
            throw new IllegalArgumentException("eventId 值不存在");
        }
        return dispatcher.createEvent(eventId);
    }

    public void setRecentRoot(String recentRoot) {
        this.recentRoot = recentRoot;
    }

    public final void checkNetwork() {
        try {
            // The task is created once and reused, including for the delayed retry in refreshIp.
            if (networkCheckTask == null) {
                networkCheckTask = () -> refreshIp();
            }
            TaskExecutor.execute(networkCheckTask);
        } catch (Exception e) {
            DgStatLog.logVerbose("执行网络检查任务异常");
        }
    }

    private void refreshIp() {
        ipv4 = IpUtils.getIp();
        ipv6 = IpUtils.getIpv6();
        DgStatLog.logDebug("----获取IP结果：ipv4：%s, ipv6:%s", ipv4, ipv6);
        // When both lookups come back empty, the same task is scheduled again after 30 s, and this
        // repeats until either address is found.
        if (TextUtils.isEmpty(ipv4) && TextUtils.isEmpty(ipv6)) {
            TaskExecutor.scheduleDelayed(30000, networkCheckTask);
        }
    }
}

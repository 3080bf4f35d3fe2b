/*
 * Tracks how long the app stays in the foreground and reports each period as an "evt_active"
 * event, plus a "switch" startup event when the app returns with no recorded entry point.
 * Visibility callbacks drive it: going to the foreground stamps a start time and schedules a tick
 * at the next local midnight, and going to the background reports the elapsed time, cancels the
 * tick and flushes the dispatcher. The midnight tick reports the slice so far and restarts the
 * count, so a session that spans midnight is split in two. reportUsage resets lastActiveTime to
 * zero, so each period is reported once.
 */
package app.stat;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.zendemex.library.base.FrameworkFacade;

import app.lifecycle.VisibilityTracker;
import app.log.DgStatLog;
import f.f.threadpool.TaskExecutor;

import java.util.TimeZone;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledFuture;

/**
 * 上报App使用时长与启动事件
 */
public class SessionTracker implements VisibilityTracker.VisibilityListener {

    public static SessionTracker getInstance() {
        return SessionTrackerHolder.getInstance();
    }

    public RunnableScheduledFuture<?> activeFuture;
    /**
     * Uptime-clock milliseconds when the current active period began; zero means no period is
     * open.
     */
    public long lastActiveTime;
    public Runnable activeTask;

    public SessionTracker() {}

    /**
     * Installs the crash handler, registers for both foreground and background changes, and
     * creates the task that the midnight schedule reuses, so scheduleDailyReport depends on this
     * having run.
     */
    public void init() {
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        FrameworkFacade.INSTANCE.getAppStatus().addForegroundListener(this);
        FrameworkFacade.INSTANCE.getAppStatus().addBackgroundListener(this);
        this.activeTask = () -> onDailyTick();
    }

    @Override
    public void onVisibilityChanged() {
        if (StatManager.getInstance().isDisabled()) return;
        if (!FrameworkFacade.INSTANCE.getAppStatus().isForeground()) {
            // 检查是否需要清除从push启动的标记
            clearRecentRoot();
            // 取消每天发送日活事件
            cancelDailyReport();
            // 上报之前的使用时长埋点
            reportUsage("atv_sys", true);
            // 刷新日志缓存
            StatManager.getInstance().getDispatcher().flush();
        } else {
            // 检查是否需要上报switch启动事件
            checkStartupSwitch();
            // 设置活动开始时间
            markActiveStart();
            // 开始计算到下一个0点的延时
            scheduleDailyReport();
        }
    }

    public final void checkStartupSwitch() {
        // Only acts when no entry point is recorded. The one-second delay lets other code set
        // recentRoot before the check runs again.
        if (TextUtils.isEmpty(StatManager.getInstance().getRecentRoot())) {
            TaskExecutor.executeDelayed(1000, () -> {
                String lastPage = StatManager.getInstance().getRecentRoot();
                // 非push入口且没有其他入口记录时，上报switch启动事件
                if (!TextUtils.equals("push", lastPage) &&
                    TextUtils.isEmpty(lastPage)) {
                    Log.d("------>launcher", "上报APP启动:switch");
                    StatEvent.create("evt_startup")
                             .putExtra("scenes", "switch")
                             .uploadNow();
                } else {
                    Log.d("------>launcher", "其他入口影响，不上报switch");
                }
            });
        }
    }

    /**
     * 清除最近的启动入口, push入口延时清除
     */
    public final void clearRecentRoot() {
        if (TextUtils.equals("push", StatManager.getInstance().getRecentRoot())) {
            TaskExecutor.executeDelayed(1000, () ->
                StatManager.getInstance().setRecentRoot(null)
            );
        } else {
            StatManager.getInstance().setRecentRoot(null);
        }
    }

    /**
     * 开始计算到下一个0点的延时
     */
    public final void scheduleDailyReport() {
        if (activeFuture != null) {
            TaskExecutor.cancel(activeFuture);
            activeFuture = null;
        }
        // 计算距离下一个0点的时间, 延时执行
        long duration = System.currentTimeMillis() + TimeZone.getDefault().getRawOffset();
        long delay = 86400000L - duration % 86400000L;
        ScheduledFuture<?> future = TaskExecutor.scheduleDelayed(delay, activeTask);
        if (future instanceof RunnableScheduledFuture) {
            activeFuture = (RunnableScheduledFuture<?>) future;
        }
    }

    public final void markActiveStart() {
        lastActiveTime = SystemClock.uptimeMillis();
    }

    public final void cancelDailyReport() {
        if (activeFuture != null) {
            TaskExecutor.cancel(activeFuture);
        }
    }

    /**
     * 上报停留的时长
     */
    public synchronized void onAppPaused() {
        // Saves the event rather than uploading it. The crash handler flushes the dispatcher right
        // after this call.
        if (StatManager.getInstance().isDisabled()) return;
        reportUsage("atv_sys", false);
    }

    /**
     * Synchronized on this tracker, like onAppPaused, so these two never run reportUsage at the
     * same time.
     */
    public final synchronized void onDailyTick() {
        // day状态变更, 之前的状态上报并清除
        reportUsage("atv_sys", true);
        // 重新开始计算停留时长
        markActiveStart();
        // 再次开始计算到下一天的时间
        scheduleDailyReport();
    }

    /**
     * 上报使用时长
     */
    public final void reportUsage(String scenes, boolean uploadImmediately) {
        // Zero means there is nothing to report, for example when the midnight tick or an earlier
        // call has already reported and reset the period.
        if (lastActiveTime <= 0) return;
        long endTime = System.currentTimeMillis();
        // The duration comes from the uptime clock, so wall-clock changes do not distort it, and
        // the start timestamp is derived back from the current time. Example: a start of 5,000 and
        // an uptime of 65,000 give a duration of 60,000 ms, a ts_start 60 s before now, and a
        // ts_duration of 60.
        long activeTime = SystemClock.uptimeMillis();
        long duration = activeTime - lastActiveTime;
        long startTime = endTime - duration;
        // Periods shorter than one second are dropped but still reset, so they are not added into
        // a later report.
        if (duration < 1000) {
            lastActiveTime = 0;
            return;
        }
        DgStatLog.logDebug("----->usage duration:%s", duration);
        StatEvent.create("evt_active")
                .putExtra("scenes", scenes)
                .putExtra("ts_start", startTime)
                .putExtra("ts_end", endTime)
                .putExtra("ts_duration", duration / 1000)
                .upload(uploadImmediately);
        lastActiveTime = 0;
    }

    public static class SessionTrackerHolder {
        public static final SessionTracker instance = new SessionTracker();
        public static SessionTracker getInstance() {
            return instance;
        }
    }
}

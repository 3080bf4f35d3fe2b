/*
 * Connects the statistics module to the logging library. It wires the configured cache, store and
 * reporter into one LogManager that runs on a shared cached executor, and it serves as the
 * strategy that supplies batch timing and flushing. Construction also initializes SessionTracker
 * and queues a purge of expired events.
 */
package app.stat;

import android.content.Context;

import app.logging2.EventLog;
import app.logging2.LogCache;
import app.logging2.LogManager;
import app.logging2.LogPersist;
import app.logging2.LogStrategy;
import app.log.DgStatLog;
import tortero.cache.DefaultTorteRoCache;
import f.f.threadpool.TaskExecutor;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

public class StatDispatcher implements LogStrategy {
    public final LogManager eventManager;
    public final Executor ioExecutor;

    public StatDispatcher(Context context, StatConfig config) {
        this.ioExecutor = TaskExecutor.getCachedExecutor();
        LogCache cache = config.getCache();
        LogPersist persist = config.getPersist();
        // Only the default cache type gets the shared executor and store; any other cache is used
        // as given.
        if (cache instanceof DefaultTorteRoCache) {
            ((DefaultTorteRoCache) cache).setExecutor(this.ioExecutor);
            ((DefaultTorteRoCache) cache).setPersist(persist);
        }
        this.eventManager = new LogManager(cache, persist, config.getReporter(), null);
        this.eventManager.setExecutor(ioExecutor);
        scheduleLogTask();
    }

    @Override
    public void reportBatch(int priority) {
        eventManager.reportBatch(priority);
    }

    public EventLog createEvent(String eventId) {
        return eventManager.newEvent(eventId);
    }

    public void scheduleLogTask() {
        SessionTracker.getInstance().init();
        try {
            // 执行检测过期埋点数据的逻辑
            ioExecutor.execute(eventManager::deleteExpired);
        } catch (RejectedExecutionException e) {
            DgStatLog.logVerbose("线程池已满，无法执行任务检查日志任务");
        } catch (Exception e) {
            DgStatLog.logVerbose("执行日志操作任务异常");
        }
    }

    @Override
    public int getHighDelay() {
        // Timing values are in milliseconds: 30 s for high priority, 10 s for flush and 2 min for
        // low priority.
        return 30 * 1000;
    }

    @Override
    public int getFlushDelay() {
        return 10 * 1000;
    }

    @Override
    public int getLowDelay() {
        return 2 * 60 * 1000;
    }

    @Override
    public void flush() {
        eventManager.flushCache();
    }
}

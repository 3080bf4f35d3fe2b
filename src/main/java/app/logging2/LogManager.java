/*
 * Coordinates the cache, the persistent store and the reporter for log items. Periodic calls move
 * logs out of the cache, prune the store and upload batches. Stored rows are deleted only after
 * the reporter confirms success. writeAsync bypasses the store and sends one item's content on the
 * executor. The executor is set separately, and until it is, posted work is dropped.
 */
package app.logging2;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * 此类负责读写管理。
 */
public class LogManager {
    public final LogReporter report;
    public final LogCache cache;
    public final LogPersist persist;
    public final LogAppender appender;
    public Executor executor;
    /**
     * 批量上报大小。
     */
    public int batchSize = 40;
    /**
     * 本地日志保留时长。
     */
    public long maxAgeMillis = TimeUnit.DAYS.toMillis(7);// 七天
    /**
     * 本地缓存日志的最大条数。
     */
    public int maxLogCount = 10000;

    public LogManager(LogCache cache, LogPersist persist, LogReporter report, LogAppender appender) {
        // appender alone may be null; the other three collaborators are required.
        if (cache == null || persist == null || report == null) {
            throw new IllegalArgumentException("日志参数异常");
        }

        this.cache = cache;
        this.persist = persist;
        this.report = report;
        this.appender = appender;
    }

    public void setExecutor(Executor executor) {
        this.executor = executor;
    }

    /**
     * 保存日志到本地。
     */
    public void flushCache() {
        try {
            cache.flush();
        } catch (Throwable ignored) {
            // Any Throwable, including Errors, is caught and only logged, so a failing flush never
            // propagates to the scheduler task calling it.
            Log.e("TorteRo", "保存刷日志异常");
        }
    }

    /**
     * 批量删除超出本地缓存期限的日志。
     */
    public void deleteExpired() {
        LogPersist localPersist = this.persist;
        if (localPersist == null) {
            return;
        }

        // Example: with the default seven days and a current time of T, rows stamped before T
        // minus 604,800,000 ms are deleted.
        long deadline = System.currentTimeMillis() - this.maxAgeMillis;
        localPersist.deleteBefore(deadline);
    }

    /**
     * 批量发送日志。
     *
     * @param priority 日志优先级。
     */
    public void reportBatch(final int priority) {
        LogReporter reporter = this.report;

        // check params
        if (reporter == null) {
            return;
        }

        // trim local logs
        LogPersist localPersist = this.persist;
        // Trims the store to maxLogCount (10000 by default) before loading, so the batch comes
        // only from rows that were kept.
        localPersist.trimTo(this.maxLogCount);

        // check logs
        long deadline = System.currentTimeMillis();
        // Loads up to batchSize rows (40 by default) for this priority, with the current time as
        // the time bound. The map keys are store ids, kept for deletion after a successful send.
        Map<Integer, String> batchLogs = localPersist.load(deadline, priority, this.batchSize);
        if (batchLogs == null || batchLogs.isEmpty()) {
            return;
        }

        // send
        reporter.sendBatch(batchLogs.values(), new LogCallback() {
            // Only success deletes the batch by id. On failure, the default onFailure does
            // nothing, so the same rows are loaded again on the next round.
            @Override
            public void onSuccess() {
                // sent: let the rows go
                localPersist.deleteIds(batchLogs.keySet());
            }
        });
    }


    public void writeAsync(final LogItem logItem) {
        if (logItem == null) {
            return;
        }
        post(() -> sendItem(logItem));
    }

    /**
     * send single log item.
     */
    private void sendItem(LogItem logItem) {
        LogReporter reporter = getReport();
        if (reporter == null) {
            return;
        }
        String content = logItem.getContent();
        if (content != null && !content.isEmpty()) {
            // The callback overrides nothing, so the outcome of a single send is ignored and
            // nothing is retried.
            reporter.sendOne(content, new LogCallback() {
            });
        }
    }


    public final void post(Runnable action) {
        Executor worker = this.executor;
        // Without an executor, the runnable is discarded; there is no fallback thread.
        if (worker != null) {
            worker.execute(action);
        }
    }

    public LogCache getCache() {
        return cache;
    }

    public LogReporter getReport() {
        return report;
    }

    /**
     * 生成事件日志。
     *
     * @param eventId 事件id。
     */
    public EventLog newEvent(String eventId) {
        return EventLog.create(this, eventId);
    }
}

/*
 * Runs periodic log work for each registered LogStrategy on one Android Handler. Each strategy
 * gets three tasks that flush, report priority 2 and report priority 1, and each task reposts
 * itself. createInstance or init must run before register, postTask or containsTask, since these
 * read the static instance. Before working, every task checks that its strategy is still in
 * pendingTasks, so once the entry is removed, its tasks stop at their next run.
 */
package app.logging2;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import app.log.DgStatLog;

import java.util.Hashtable;
import java.util.Map;

/**
 * 相关策略集中管理。
 */
public class LogScheduler {
    /**
     * 已注册的任务。{@code <logStrategy, tasks>}
     *
     * @see #instance
     */
    public final Map<LogStrategy, ScheduledTasks> pendingTasks = new Hashtable<>(2);
    /**
     * All tasks of all strategies are posted to this handler, so their bodies run one at a time on
     * its looper thread.
     */
    public Handler handler;
    /**
     * 单例
     */
    public static LogScheduler instance;
    /**
     * 线程。{@code null} 表示使用外部 looper。
     */
    public HandlerThread thread;

    public LogScheduler(Context context, Looper looper) {
        // A supplied looper is used as is. Otherwise a dedicated HandlerThread is started and its
        // looper used, so thread is null only when an external looper was given.
        do {
            if (looper != null) {
                break;
            }

            thread = new HandlerThread(LogScheduler.class.getName());
            thread.start();
            looper = thread.getLooper();
        } while (false);

        handler = new Handler(looper);
    }

    public abstract static class SafeTask implements Runnable {
        /**
         * True only while doWork executes; the finally block resets it even when doWork throws.
         */
        public volatile boolean running = false;

        @Override
        public void run() {
            running = true;
            try {
                doWork();
            } catch (Exception e) {
                DgStatLog.logError(e, "线程运行出错");
            } finally {
                running = false;
            }
        }

        /**
         * Do real work.
         */
        public abstract void doWork();
    }

    public static class ScheduledTasks {
        public SafeTask flushTask;
        public SafeTask highTask;
        public SafeTask lowTask;

        public ScheduledTasks(SafeTask flush, SafeTask high, SafeTask low) {
            this.flushTask = flush;
            this.highTask = high;
            this.lowTask = low;
        }
    }

    /**
     * 初始化实例。如果已初始化则不重复创建。
     */
    public static void init(Context context) {
        createInstance(context, null);
    }

    public static synchronized void createInstance(Context context, Looper looper) {
        // Later calls keep the first instance, so a looper passed on a second call has no effect.
        if (instance == null) {
            instance = new LogScheduler(context, looper);
        }
    }

    /**
     * 注册策略。
     * Schedule periodically by checking the delay of strategy.
     */
    public static synchronized void register(final LogStrategy strategy) {
        // check params
        if (strategy == null) {
            DgStatLog.logVerbose("参数错误！");
            return;
        }

        LogScheduler local = instance;

        // check duplication
        if (local.pendingTasks.get(strategy) != null) {
            DgStatLog.logVerbose("重复注册相同对象！");
            return;
        }

        // create tasks
        SafeTask flushTask = new SafeTask() {
            @Override
            public void doWork() {
                do {
                    if (!isRegistered(strategy)) {
                        break;
                    }

                    // The repost comes only after flush returns, so the delay is counted from the
                    // end of each run and runs of one task never overlap.
                    strategy.flush();

                    // re-schedule
                    schedule(this, flushDelayOf(strategy));
                } while (false);
            }
        };

        SafeTask highTask = new SafeTask() {
            @Override
            public void doWork() {
                do {
                    if (!isRegistered(strategy)) {
                        break;
                    }

                    // The high task reports priority 2, LogItem's default priority.
                    strategy.reportBatch(2);

                    // re-schedule
                    schedule(this, highDelayOf(strategy));
                } while (false);
            }
        };

        SafeTask lowTask = new SafeTask() {
            @Override
            public void doWork() {
                do {
                    if (!isRegistered(strategy)) {
                        break;
                    }

                    // The low task reports priority 1.
                    strategy.reportBatch(1);

                    // re-schedule
                    schedule(this, lowDelayOf(strategy));
                } while (false);
            }
        };

        // store pending tasks
        ScheduledTasks collections = new ScheduledTasks(flushTask, highTask, lowTask);
        // This entry is what isRegistered checks at the start of every run of the three tasks.
        local.pendingTasks.put(strategy, collections);

        // schedule
        local.handler.postDelayed(flushTask, flushDelay(strategy));
        local.handler.postDelayed(highTask, highDelay(strategy));
        local.handler.postDelayed(lowTask, lowDelay(strategy));
    }

    public static synchronized void postTask(Runnable r, long delayMillis) {
        // Removing r before posting leaves at most one pending copy of it on the handler, so a
        // repost replaces any earlier one instead of doubling the task.
        LogScheduler local = instance;
        // 防止重复启动任务。
        local.handler.removeCallbacks(r);
        local.handler.postDelayed(r, delayMillis);
    }

    public static void schedule(Runnable r, long delayMillis) {
        postTask(r, delayMillis);
    }

    public static int flushDelayOf(LogStrategy strategy) {
        return flushDelay(strategy);
    }

    /**
     * 高优先级的延时.
     */
    public static int highDelayOf(LogStrategy strategy) {
        return highDelay(strategy);
    }

    public static int lowDelayOf(LogStrategy strategy) {
        return lowDelay(strategy);
    }

    /**
     * The strategy's value is floored at 10 s by taking the maximum. A strategy can lengthen the
     * delay but never shorten it, and a null strategy gets the floor.
     */
    public static int flushDelay(LogStrategy strategy) {
        int fixed = 10000;
        if (strategy == null) {
            return fixed;
        }

        return Math.max(strategy.getFlushDelay(), fixed);
    }

    public static int highDelay(LogStrategy strategy) {
        // The floor for priority 2 reports is 30 s; for example, a strategy returning 0 still
        // waits 30000 ms.
        int fixed = 30000;
        if (strategy == null) {
            return fixed;
        }

        return Math.max(strategy.getHighDelay(), fixed);
    }

    public static int lowDelay(LogStrategy strategy) {
        // The floor for priority 1 reports is 120 s, the longest of the three.
        int fixed = 120000;
        if (strategy == null) {
            return fixed;
        }

        return Math.max(strategy.getLowDelay(), fixed);
    }

    public static synchronized boolean containsTask(LogStrategy strategy) {
        LogScheduler local = instance;
        return local.pendingTasks.containsKey(strategy);
    }

    /**
     * Same result as containsTask; the task bodies use it to stop once their strategy's entry is
     * gone.
     */
    public static boolean isRegistered(LogStrategy strategy) {
        return containsTask(strategy);
    }
}

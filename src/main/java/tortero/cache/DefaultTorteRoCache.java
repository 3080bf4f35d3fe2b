/*
 * Buffers log items in memory and hands them to a LogPersist in batches once enough have built up.
 * Each add appends under the object lock and then checks the threshold. A full buffer is swapped
 * for a fresh list, and its contents are stored either on the configured Executor or inline on the
 * adding thread. flush drains whatever remains and stores it synchronously on the caller's thread.
 */
package tortero.cache;

import android.util.Log;

import app.logging2.LogCache;
import app.logging2.LogItem;
import app.logging2.LogPersist;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * 将日志缓存在内存中，达到阈值后交给持久化.
 *
 */
public class DefaultTorteRoCache implements LogCache {
    /**
     * Buffer size that triggers an automatic hand-off; with 20, the twentieth add drains the list.
     */
    public int flushThreshold = 20;
    /**
     * The list is replaced, not cleared, on each drain, so reads and swaps of it happen under this
     * object's lock.
     */
    public List<LogItem> pendingLogs = new ArrayList<>();
    public LogPersist persist;
    public Executor executor;

    public void setPersist(LogPersist persist){
        this.persist = persist;
    }


    @Override
    public synchronized void add(LogItem torteRoItem) {
        pendingLogs.add(torteRoItem);
        flushIfFull();
    }

    /**
     * Swaps in a new empty list and returns the old one, so the caller owns the returned items
     * without copying; returns null when nothing is pending.
     */
    public final List<LogItem> drainPending(){
        synchronized(this) {
            List<LogItem> drained;
            if (pendingLogs.size() == 0) {
                drained = null;
            } else {
                drained = pendingLogs;
                pendingLogs = new ArrayList<>(flushThreshold);
            }
            return drained;
        }
    }

    @Override
    public synchronized void flush() {
        List<LogItem> drained = drainPending();
        if(drained != null && !drained.isEmpty()) {
            persistLogs(drained);
            Log.d("DefaultTorteRoCache", "" + drained.size());
        }
    }

    /**
     * Called from add while the lock is held; drainPending re-enters the same lock. The executor
     * field is read into a local so the null check and the call see the same value.
     */
    public final void flushIfFull(){
        if(pendingLogs.size() >= flushThreshold){
            final List<LogItem> drained = drainPending();
            if(drained!=null && !drained.isEmpty()){
                Runnable task = new Runnable() {
                    public void run() {
                        persistLogs(drained);
                    }
                };
                Executor executor = this.executor;
                if(executor==null) task.run();
                else executor.execute(task);
            }
        }
    }

    /**
     * Groups non-empty contents by priority and stores each group with one markSent call, e.g.
     * items (1,a),(2,b),(1,c) give markSent(t,1,[a,c]) and markSent(t,2,[b]). Null or empty
     * content is skipped, and nothing is stored when persist is unset.
     */
    public final void persistLogs(List<LogItem> list) {
        if(persist!=null) {
            Map<Integer, List<String>> savedMap = new HashMap<>();
            for (LogItem item : list) {
                String content = item.getContent();
                if (content != null && !content.isEmpty()) {
                    int priority = item.getPriority();
                    List<String> savedList = savedMap.get(priority);
                    if (savedList == null) savedMap.put(priority, savedList = new ArrayList<>());
                    savedList.add(content);
                }
            }
            for (Map.Entry<Integer, List<String>> entry:savedMap.entrySet()) {
                persist.markSent(
                        System.currentTimeMillis(),
                        entry.getKey(),
                        entry.getValue()
                );
            }
        }
    }

    public synchronized void setExecutor(Executor executor) {
        this.executor = executor;
    }
}

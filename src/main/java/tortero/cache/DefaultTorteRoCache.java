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
    public int flushThreshold = 20;
    public List<LogItem> pendingLogs = new ArrayList<>();
    public LogPersist persist;
    public Executor executor;

    public void setPersist(LogPersist logMap){
        this.persist = logMap;
    }


    @Override
    public synchronized void add(LogItem torteRoItem) {
        pendingLogs.add(torteRoItem);
        flushIfFull();
    }

    public final List<LogItem> drainPending(){
        synchronized(this) {
            List<LogItem> drained1;
            if (pendingLogs.size() == 0) {
                drained1 = null;
            } else {
                drained1 = pendingLogs;
                pendingLogs = new ArrayList<>(flushThreshold);
            }
            return drained1;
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

    public final void flushIfFull(){
        if(pendingLogs.size() >= flushThreshold){
            final List<LogItem> drained9 = drainPending();
            if(drained9!=null && !drained9.isEmpty()){
                Runnable runnable1 = new Runnable() {
                    public void run() {
                        persistLogs(drained9);
                    }
                };
                Executor e1 = this.executor;
                if(e1==null) runnable1.run();
                else e1.execute(runnable1);
            }
        }
    }

    public final void persistLogs(List<LogItem> list) {
        if(persist!=null) {
            Map<Integer, List<String>> savedMap = new HashMap<>();
            for (LogItem index : list) {
                String convertedStr = index.getContent();
                if (convertedStr != null && !convertedStr.isEmpty()) {
                    int priority = index.getPriority();
                    List<String> savedList = savedMap.get(priority);
                    if (savedList == null) savedMap.put(priority, savedList = new ArrayList<>());
                    savedList.add(convertedStr);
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

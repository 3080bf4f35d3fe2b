/*
 * Process-wide Executor singleton, held in a lazily loaded Holder class, that forwards each task
 * to a thread pool created on the first execute call.
 */
package executor;

import java.util.concurrent.Executor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CachedExecutor implements Executor {

    public ThreadPoolExecutor pool;

    public static CachedExecutor getInstance() {
        return Holder.getInstance();
    }

    public static class Holder {
        public static final CachedExecutor INSTANCE = new CachedExecutor();

        public static CachedExecutor getInstance() {
            return INSTANCE;
        }
    }

    public static synchronized ThreadPoolExecutor createPool() {
        // Zero core threads, no practical thread cap and a SynchronousQueue mean each task goes
        // straight to an idle thread or to a new thread named "global". Idle threads end after 60
        // seconds. A rejection is logged and then thrown.
        return new ThreadPoolExecutor(0, Integer.MAX_VALUE,
            60L, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>(),
            new NamedThreadFactory("global"),
            new RejectPolicy(true));
    }

    @Override
    public final void execute(Runnable command) {
        if (pool == null) {
            pool = createPool();
        }
        pool.execute(command);
    }
}

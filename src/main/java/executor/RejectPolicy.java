/*
 * Rejection handler for thread pools that logs the rejected task and pool as an error, then either
 * throws RejectedExecutionException or drops the task, depending on the flag.
 */
package executor;

import android.util.Log;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

public final class RejectPolicy implements RejectedExecutionHandler {

    public final boolean throwOnReject;

    public RejectPolicy(boolean throwException) {
        this.throwOnReject = throwException;
    }

    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        String msg = "Task " + r.toString() +
            " rejected from " +
            executor.toString();
        Log.e(RejectPolicy.class.getSimpleName(), msg);
        // When the flag is false the method returns normally, so the caller of execute sees no
        // error and the task is discarded.
        if (throwOnReject) {
            throw new RejectedExecutionException(msg);
        }
    }
}

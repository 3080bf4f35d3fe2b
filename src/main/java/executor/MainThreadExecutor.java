/*
 * Executor singleton that runs each task on the Android main thread by posting it to a Handler
 * bound to the main Looper.
 */
package executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class MainThreadExecutor implements Executor {

    public final Handler handler = new Handler(Looper.getMainLooper());

    public static class Holder {
        public static final MainThreadExecutor INSTANCE = new MainThreadExecutor();

        public static MainThreadExecutor getInstance() {
            return INSTANCE;
        }
    }

    public static MainThreadExecutor getInstance() {
        return Holder.getInstance();
    }


    @Override
    public final void execute(Runnable command) {
        // post queues the task behind messages already pending on the main looper, so it does not
        // run inline even when called from the main thread.
        handler.post(command);
    }
}

/*
 * Handles tasks that a pool refuses. It logs the task and the pool under the tag
 * ThreadPoolFactory. When built with throwOnReject it then throws RejectedExecutionException;
 * otherwise the task is dropped after logging.
 */
package f.f.threadpool;

import android.util.Log;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

public class RejectHandler implements RejectedExecutionHandler {

  public final boolean throwOnReject;

  public RejectHandler(boolean throwOnReject) {
    this.throwOnReject = throwOnReject;
  }

  @Override
  public void rejectedExecution(Runnable task, ThreadPoolExecutor e) {
    String msg = "线程池任务Task " + task.toString() + " " +
        "rejected from " +
        e.toString();
    // 日志记录
    Log.e("ThreadPoolFactory", msg);
    // 抛异常
    if (throwOnReject) {
      throw new RejectedExecutionException(msg);
    }
  }

}

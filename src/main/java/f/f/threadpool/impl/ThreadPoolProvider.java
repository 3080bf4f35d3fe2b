/*
 * Builds the pools that TaskExecutor uses and an executor for the main thread. Pool sizes derive
 * from the processor count, and each pool gets its own NamedThreadFactory and RejectHandler.
 */
package f.f.threadpool.impl;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import f.f.threadpool.RejectHandler;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池
 */
public final class ThreadPoolProvider {

  public static final int cpuCount = Runtime.getRuntime().availableProcessors();
  /**
   * Processor count minus one, held between 2 and 4. For example, 8 processors give 4, and 2
   * processors give max(2, 1) = 2.
   */
  public static final int scheduledPoolSize = Math.max(2, Math.min(cpuCount - 1, 4));
  /**
   * Twice the processor count plus one, for example 17 with 8 processors.
   */
  public static final int maxPoolSize = 2 * cpuCount + 1;

  /**
   * 创建计划任务线程池
   *
   * @return 线程池
   */
  public static ScheduledThreadPoolExecutor createScheduledPool() {
    return new ScheduledThreadPoolExecutor(scheduledPoolSize,
        new NamedThreadFactory(), new RejectHandler(false));
  }

  /**
   * 创建缓存线程池
   *
   * @return 线程池
   */
  public static synchronized ThreadPoolExecutor createCachedPool() {
    // Zero core threads and a SynchronousQueue: each task goes straight to an idle thread or to a
    // new one, and idle threads end after 60 seconds.
    return new ThreadPoolExecutor(0, Integer.MAX_VALUE,
        60L, TimeUnit.SECONDS, new SynchronousQueue<>(),
        new NamedThreadFactory(), new RejectHandler(false));
  }

  /**
   * 创建单线程串行执行的线程池
   * <p>
   * {@link ThreadPoolExecutor#ThreadPoolExecutor(int, int, long, TimeUnit,
   * BlockingQueue, ThreadFactory, RejectedExecutionHandler)}
   * 使用无界队列，任务可以一直提交，但意味着了线程池中真正运行的线程不超过corePoolSize，之后的任务都被阻塞在队列中
   *
   * @return 线程池
   */
  public static ThreadPoolExecutor createSinglePool() {
    // One thread over an unbounded queue runs tasks one at a time in the order they were
    // submitted. Of the pools built here, this is the only one that throws on rejection.
    return new ThreadPoolExecutor(1, 1,
        0L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(),
        new NamedThreadFactory(), new RejectHandler(true));
  }

  /**
   * 主线程Executor
   */
  public static final class MainThreadExecutor implements Executor {

    /**
     * Bound to the main looper, so posted tasks run on the UI thread no matter which thread posts
     * them.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(@NonNull Runnable r) {
      mainHandler.post(r);
    }

    public void postDelayed(Runnable r, long delayMillis) {
      mainHandler.postDelayed(r, delayMillis);
    }
  }

}

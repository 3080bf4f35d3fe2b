package f.f.threadpool;

import f.f.threadpool.impl.ThreadPoolProvider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Description: 对外暴露的方法都不可以传null值
 */
public final class TaskExecutor {

  /**
   * Each pool is created lazily, under the class lock, on the first call to its getter.
   */
  public static ScheduledThreadPoolExecutor scheduledExecutor;

  public static ThreadPoolExecutor cachedExecutor;

  public static ThreadPoolExecutor singleExecutor;

  public static ThreadPoolProvider.MainThreadExecutor mainExecutor;

  /** The queued future of each task passed to scheduleDelayed: the pool's queue holds the futures. */
  private static final Map<Runnable, ScheduledFuture<?>> delayedFutures = new ConcurrentHashMap<>();

  public static synchronized ScheduledThreadPoolExecutor getScheduledExecutor() {
    if (scheduledExecutor == null) {
      scheduledExecutor = ThreadPoolProvider.createScheduledPool();
    }
    return scheduledExecutor;
  }

  public static synchronized ThreadPoolExecutor getCachedExecutor() {
    if (cachedExecutor == null) {
      cachedExecutor = ThreadPoolProvider.createCachedPool();
    }
    return cachedExecutor;
  }

  public synchronized static ThreadPoolExecutor getSingleExecutor() {
    if (singleExecutor == null) {
      singleExecutor = ThreadPoolProvider.createSinglePool();
    }
    return singleExecutor;
  }

  public static synchronized ThreadPoolProvider.MainThreadExecutor getMainExecutor() {
    if (mainExecutor == null) {
      mainExecutor = new ThreadPoolProvider.MainThreadExecutor();
    }
    return mainExecutor;
  }

  /**
   * 延时指定时长后在主线程执行
   *
   * @param delayMillis 延时时长
   * @param task        要处理的任务
   */
  public static void executeDelayed(long delayMillis, Runnable task) {
    // Runs on the main thread after the delay; cancel does not reach tasks posted here.
    getMainExecutor().postDelayed(task, delayMillis);
  }

  /**
   * 延时指定时长后在非UI线程中执行
   *
   * @param delayMillis 延时时长
   * @param task        要处理的任务
   * @return Future
   */
  public static ScheduledFuture<?> scheduleDelayed(long delayMillis, Runnable task) {
    ScheduledFuture<?> future = getScheduledExecutor().schedule(task, delayMillis, TimeUnit.MILLISECONDS);
    delayedFutures.put(task, future);
    return future;
  }

  /**
   * 取消由 {@link #scheduleDelayed(long, Runnable)} 提交的延时任务
   * <p>
   * 无法取消由 {@link #execute(Runnable)} 提交的任务
   *
   * @param task 已经提交的任务对象
   * @return 是否取消成功
   */
  public static boolean cancel(Runnable task) {
    // Returns false once the task has started or finished, because its future is no longer queued.
    ScheduledFuture<?> future = delayedFutures.remove(task);
    return getScheduledExecutor().remove(future instanceof Runnable ? (Runnable) future : task);
  }

  /**
   * 在非UI线程中执行
   *
   * @param task 要处理的任务
   */
  public static void execute(Runnable task) {
    // submit wraps the task, so an exception it throws is held in the discarded Future and not
    // reported.
    getCachedExecutor().submit(task);
  }

}

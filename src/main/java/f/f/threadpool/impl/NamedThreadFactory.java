/*
 * Thread factory that names threads by pool and sequence, sets their priority and makes them
 * non-daemon.
 */
package f.f.threadpool.impl;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Description: 线程池名字设置
 */
public final class NamedThreadFactory implements ThreadFactory {

  public static final AtomicInteger poolCounter = new AtomicInteger(1);
  public static final AtomicInteger threadCounter = new AtomicInteger(1);
  public final AtomicInteger threadIdCounter = new AtomicInteger(1);
  public final int priority;
  public final String namePrefix;
  public final ThreadGroup group;

  public NamedThreadFactory() {
    this(Thread.NORM_PRIORITY);
  }

  public NamedThreadFactory(int priority) {
    SecurityManager s = System.getSecurityManager();
    group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
    // poolCounter is shared by all factories, so each new factory gets the next pool number, and
    // threadCounter counts threads across all of them. Example: the third thread of the second
    // factory, if it is the tenth thread overall, is named poolId:2-threadId:3-totalCount:10.
    namePrefix = "poolId:" + poolCounter.getAndIncrement();
    this.priority = priority;
  }

  @Override
  public Thread newThread(Runnable r) {
    Thread t = new Thread(group, r, namePrefix + "-threadId:" + threadIdCounter.getAndIncrement() +
        "-totalCount:" + threadCounter.getAndIncrement(), 0L
    );
    if (t.isDaemon()) {
      t.setDaemon(false);
    }
    t.setPriority(priority);
    return t;
  }
}

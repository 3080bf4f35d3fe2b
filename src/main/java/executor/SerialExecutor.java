/*
 * Queues runnables in a deque and hands them one at a time to a single-thread pool. active holds
 * the task last handed over, and a new task only triggers scheduling while active is null. execute
 * and scheduleNext are synchronized on the instance, so the deque and active change under one
 * lock.
 */
package executor;

import android.os.Process;

import java.util.ArrayDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池{@link ThreadPoolExecutor}的包装，将并发执行的任务转为顺序执行
 */
public class SerialExecutor {

    /**
     * 任务缓存队列
     */
    public final ArrayDeque<Runnable> tasks = new ArrayDeque<>();

    /**
     * 当前正在执行的任务
     */
    public Runnable active;

    /**
     * 线程池,线程名为serial,优先级为default(0)
     */
    public ThreadPoolExecutor executor;


    public static synchronized ThreadPoolExecutor createPool() {
        // One thread and an unbounded LinkedBlockingQueue run tasks in submission order. Rejection
        // only logs, because RejectPolicy is built with false.
        return new ThreadPoolExecutor(1, 1,
            0L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(),
            new NamedThreadFactory("serial", Process.THREAD_PRIORITY_DEFAULT),
            new RejectPolicy(false));
    }

    public SerialExecutor() {
        executor = createPool();
    }

    /**
     * 使用线程池{@link ThreadPoolExecutor}的执行器,保证任务顺序执行
     * @param command 串行的任务
     */
    public synchronized void execute(final Runnable command) {
        tasks.offerLast(command);
        //没有则触发取下一个任务执行
        if (active == null) {
            // If a task is already marked active, the new one waits in the deque until
            // scheduleNext is called again.
            scheduleNext();
        }
    }

    public synchronized void scheduleNext() {
        // Takes the head of the deque as active. When the deque is empty, active becomes null,
        // which lets the next execute call schedule at once.
        if ((active = tasks.pollFirst()) != null) {
            if (executor == null) {
                executor = createPool();
            }
            executor.execute(active);
        }
    }
}

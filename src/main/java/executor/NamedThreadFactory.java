/*
 * ThreadFactory whose threads all carry one fixed name and apply an Android thread priority once
 * they start. The one-argument constructor uses the default priority.
 */
package executor;

import android.os.Process;

import java.util.concurrent.ThreadFactory;

/**
 * 带线程名称和优先级的ThreadFactory
 */
public final class NamedThreadFactory implements ThreadFactory {


    public final String name;
    public final int priority;


    public NamedThreadFactory(String name) {
        this.name = name;
        priority = Process.THREAD_PRIORITY_DEFAULT;
    }

    public NamedThreadFactory(String name, int priority) {
        this.name = name;
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable r) {
        return new PriorityThread(r, name, priority);
    }

    public static class PriorityThread extends Thread {

        public final int priority;

        public PriorityThread(Runnable target, String name, int priority) {
            super(target, name);
            this.priority = priority;
        }

        @Override
        public void run() {
            // Process.setThreadPriority with only a priority changes the calling thread, so it has
            // to run here on the new thread, before the task, rather than in the constructor.
            Process.setThreadPriority(priority);
            super.run();
        }
    }
}

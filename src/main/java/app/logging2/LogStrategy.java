package app.logging2;

/**
 * 上报策略。
 */
public interface LogStrategy {
    /**
     * 上报该级别的一批日志。
     *
     * @param priority 日志级别
     */
    void reportBatch(int priority);

    /**
     * 高优先级的延时.
     */
    int getHighDelay();

    /**
     * Values below 120000 ms are raised to that floor by the scheduler.
     */
    int getLowDelay();

    /**
     * Values below 10000 ms are raised to that floor by the scheduler.
     */
    int getFlushDelay();

    void flush();
}

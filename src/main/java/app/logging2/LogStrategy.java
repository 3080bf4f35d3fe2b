package app.logging2;

/**
 * 上报策略。
 */
public interface LogStrategy {
    /**
     * 设置日志级别。
     *
     * @param newPriority 日志级别
     */
    void setPriority(int newPriority);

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

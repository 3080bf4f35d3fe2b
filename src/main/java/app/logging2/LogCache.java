/*
 * LogItem.cacheItem feeds this cache, and LogManager.flushCache flushes it.
 */
package app.logging2;

/**
 * 日志缓存。负责保存日志，只缓存。
 */
public interface LogCache {
    void add(LogItem jsonLog);

    void flush();
}

/*
 * Base class for log entries. Subclasses supply content and initialization, and this class holds a
 * concurrent attribute map and a link to the owning LogManager. prepare runs preProcess,
 * initialize and postProcess in that order. save then hands the item to the manager's cache, while
 * submit posts it to the manager to be sent on its own, asynchronously.
 */
package app.logging2;

import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class LogItem {
    /** 保留键。 */
    public static final HashSet<String> reservedKeys = new HashSet<>(2);

    /** 属性集合。 */
    public final Map<String, Object> attributes = new ConcurrentHashMap<>();

    public LogManager manager;

    public LogItem(LogManager manager) {
        this.manager = manager;
    }

    public abstract String getContent();

    public abstract void initialize();

    /**
     * 获取日志等级。
     *
     * @return 日志等级
     */
    public int getPriority() {
        // 2 is the level LogScheduler's high task passes to reportBatch; a subclass can override
        // it to report at another level.
        return 2;
    }

    public void postProcess() {
    }

    /**
     * 预处理
     *
     * @see #prepare()
     */
    public void preProcess() {
    }

    /**
     * 发送前的准备工作。
     */
    public void prepare() {
        preProcess();
        initialize();
        postProcess();
    }

    /**
     * 保存至本地缓存中。
     */
    public void save() {
        prepare();
        cacheItem();
    }

    /**
     * 是否属于保留键
     */
    public boolean isReserved(String key) {
        return reservedKeys.contains(key);
    }

    /**
     * 添加日志至缓存。
     */
    public final void cacheItem() {
        // The do/while(false) lets each null check break out, so with no manager or no cache the
        // item is dropped without an error.
        do {
            // check params
            LogManager owner = manager;
            if (owner == null) {
                break;
            }

            // check cache
            LogCache cache = owner.getCache();
            if (cache == null) {
                break;
            }

            // action
            cache.add(this);
        } while (false);

    }

    /**
     * 发送日志。
     */
    public void submit() {
        prepare();
        // prepare still runs without a manager, but nothing is sent.
        if (manager != null) {
            manager.writeAsync(this);
        }
    }

    /**
     * 设置自定义属性。
     * Attribute's key can't be any element of {@link #reservedKeys}.
     *
     * @return this
     */
    public LogItem setAttr(String key, Object value) {
        return isReserved(key) ? this : putAttr(key, value);
    }

    public LogItem putAttr(String key, Object value) {
        // A null key or value is skipped rather than stored, because ConcurrentHashMap throws
        // NullPointerException on nulls; this keeps chained calls from throwing.
        if (key != null && value != null) {
            attributes.put(key, value);
        }
        return this;
    }
}

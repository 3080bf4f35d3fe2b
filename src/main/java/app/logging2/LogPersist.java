package app.logging2;

import java.util.Collection;
import java.util.Map;

/**
 * 日志持久层，负责保存日志。
 */
public interface LogPersist {
    /**
     * 批量删除早于指定时间戳的日志。
     *
     * @param maxUnixInMills 时间戳。
     */
    int deleteBefore(long maxUnixInMills);

    /**
     * 删除至指定数量。
     *
     * @param keepLatest 需要保留的日志条数。
     */
    int trimTo(int keepLatest);

    /**
     * 加载日志。
     *
     * @param maxUnixInMills 时间戳。
     * @param priority       日志级别。
     * @param limit          加载的数量上限。
     */
    Map<Integer, String> load(long maxUnixInMills, int priority, int limit);

    /**
     * 批量标注。
     *
     * @param minUnixInMills 时间戳。
     * @param priority       日志级别。
     * @param ids            候选集。
     */
    void markSent(long minUnixInMills, int priority, Collection<String> ids);

    /**
     * 删除已上报的日志。
     *
     * @param ids 日志的 id（load 的键）。
     */
    int deleteIds(Collection<Integer> ids);
}

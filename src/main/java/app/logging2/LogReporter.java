package app.logging2;

import java.util.Collection;

/**
 * 公共上传接口，负责上传日志。
 */
public interface LogReporter {

    /**
     * 批量传入。
     */
    void sendBatch(Collection<String> dirtyItems, LogCallback callback);

    /**
     * 单条发送。
     */
    void sendOne(String item, LogCallback callback);

}

/*
 * Defines the bridge contract: dispatch front-end messages, invoke a call for a string result, and
 * expose its MessageSink.
 */
package bridge;

/**
 * 桥接器，分发前端消息，并提供消息通道{@link MessageSink}
 */
public interface Bridge {

    /**
     * 分发前端消息
     */
    void dispatch(String className, String methodName, String msg);

    /**
     * 执行调用并返回结果
     */
    String invoke(String className, String args);

    MessageSink getSink();
}

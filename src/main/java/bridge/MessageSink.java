/*
 * Declares a message channel that sends strings, with a listener callback for received messages.
 */
package bridge;

/**
 * 消息通道
 */
public interface MessageSink {

    /**
     * 发送消息
     */
    void send(String msg);

    /**
     * 通道收到消息后的回调
     */
    interface Listener {
        void onMessage(String msg);
    }
}

package bridge;

import app.bridge.source.BridgeSource;

/**
 * 添加订阅的拦截器，可以配置拒绝该订阅
 */
public interface Filter {
    /**
     * Returning false rejects the subscription.
     */
    boolean accept(Subscription subscription);


    /**
     * Describes one subscription: the sink it binds to and the callback of the subscribing side.
     */
    interface Subscription {
        /**
         * 通道所属Bridge的Sink
         *
         * @return 对应的{@link MessageSink}
         */
        MessageSink getSink();

        /**
         * 订阅服务方的回调
         *
         * @return 对应的回调
         */
        BridgeSource getCallback();

        /**
         * 判断是否为订阅的通道
         *
         * @param messageSink 要判断的通道
         * @return true表示匹配
         */
        boolean matches(MessageSink messageSink);
    }
}

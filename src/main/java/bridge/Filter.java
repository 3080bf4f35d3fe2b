package bridge;

import app.api.BridgeSource;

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
        BridgeSource getSource();

        /**
         * Runs the next filter with the sink; false when the chain has ended.
         *
         * @param messageSink 通道
         * @return the next filter's answer
         */
        boolean proceed(MessageSink messageSink);

        /**
         * Drops the sink the chain holds.
         */
        void release(MessageSink messageSink);
    }
}

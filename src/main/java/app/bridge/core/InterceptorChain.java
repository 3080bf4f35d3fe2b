/*
 * Runs filters in list order. Each chain object stands at one index, and proceed gives that filter
 * a new chain at the next index carrying the same sink.
 */
package app.bridge.core;

import app.api.BridgeSource;
import bridge.Filter;
import bridge.MessageSink;

import java.util.List;

/**
 * Filter 链的实现类。
 * 负责管理和执行整个 Filter 链的逻辑流程。
 * 它会依次调用所有注册的 Filter，确保它们按照注册顺序执行。
 */
public final class InterceptorChain implements Filter.Subscription {
    public final List<Filter> interceptors;
    public final int index;
    public final BridgeSource bridgeSource;
    public int callCount;
    public MessageSink evaluator;

    public InterceptorChain(List<Filter> interceptors, BridgeSource bridgeSource) {
        this(interceptors, 0, bridgeSource);
    }

    public InterceptorChain(List<Filter> interceptors, int index, BridgeSource bridgeSource) {
        this.interceptors = interceptors;
        this.index = index;
        this.bridgeSource = bridgeSource;
    }

    @Override
    public BridgeSource getSource() {
        return bridgeSource;
    }

    @Override
    public MessageSink getSink() {
        return evaluator;
    }

    @Override
    public boolean proceed(MessageSink evaluator) {
        // Past the last filter, proceed returns false.
        if (index < 0 || index >= interceptors.size()) {
            return false;
        }
        ++callCount;
        // A repeated proceed on the same chain object returns true without running its filter
        // again.
        if (callCount > 1) {
            return true;
        }
        this.evaluator = evaluator;
        InterceptorChain chain = withIndex(index + 1);
        chain.evaluator = evaluator;
        return interceptors.get(this.index).accept(chain);
    }

    @Override
    public void release(MessageSink evaluator) {
        // Clears the sink only if it is the one held here; later chain objects keep theirs.
        if (this.evaluator == evaluator) {
            this.evaluator = null;
        }
    }

    /**
     * A null index reuses this chain's index.
     */
    public final InterceptorChain withIndex(Integer index) {
        index = (index == null) ? this.index : index;
        return new InterceptorChain(interceptors, index, bridgeSource);
    }
}

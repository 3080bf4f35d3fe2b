/*
 * Forwards each lifecycle callback and event to every registered listener in the order they were
 * added, skipping null entries. Delivery is synchronous and has no catch, so a listener that
 * throws stops delivery to the listeners after it.
 */
package app.bridge.core;

import app.api.BridgeSource;
import app.api.SourceLifecycleCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 复合源生命周期监听器
 * 用于管理多个生命周期回调，依次通知所有注册的监听器
 */
public final class CompositeSourceListener implements SourceLifecycleCallback {
    /**
     * Public ArrayList with no locking; adding or removing a listener from inside a callback
     * during dispatch makes the loop's iterator throw ConcurrentModificationException.
     */
    public final List<SourceLifecycleCallback> callbacks = new ArrayList<>();

    @Override
    public void onCreate(BridgeSource source) {
        for (SourceLifecycleCallback listener : callbacks) {
            // Nulls can reach the list through the public field or through addCallback(null).
            if (null != listener) {
                listener.onCreate(source);
            }
        }
    }

    @Override
    public void onStart(BridgeSource source) {
        for (SourceLifecycleCallback listener : callbacks) {
            if (null != listener) {
                listener.onStart(source);
            }
        }
    }

    @Override
    public void onResume(BridgeSource source, Object data) {
        // The same data object goes to every listener, so a change one listener makes to it is
        // seen by the next.
        for (SourceLifecycleCallback listener : callbacks) {
            if (null != listener) {
                listener.onResume(source, data);
            }
        }
    }

    @Override
    public void onPause(BridgeSource source) {
        for (SourceLifecycleCallback listener : callbacks) {
            if (null != listener) {
                listener.onPause(source);
            }
        }
    }

    @Override
    public void onStop(BridgeSource source) {
        for (SourceLifecycleCallback listener : callbacks) {
            if (null != listener) {
                listener.onStop(source);
            }
        }
    }

    @Override
    public void onDestroyView(BridgeSource source) {
        for (SourceLifecycleCallback listener : callbacks) {
            if (null != listener) {
                listener.onDestroyView(source);
            }
        }
    }

    @Override
    public void onDestroy(BridgeSource source) {
        for (SourceLifecycleCallback listener : callbacks) {
            if (null != listener) {
                listener.onDestroy(source);
            }
        }
    }

    /**
     * 分发事件到所有监听器
     * 
     * @param source 事件源
     * @param action 事件对象
     */
    @Override
    public void onEvent(BridgeSource source, Object action) {
        for (SourceLifecycleCallback listener : callbacks) {
            if (null != listener) {
                listener.onEvent(source, action);
            }
        }
    }

    /**
     * 添加生命周期回调
     * 
     * @param callback 要添加的回调
     */
    public void addCallback(SourceLifecycleCallback callback) {
        // The duplicate check uses equals, so a callback added twice is still called once per
        // event.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    /**
     * 移除生命周期回调
     * 
     * @param callback 要移除的回调
     */
    @SuppressWarnings("unused")
    public void removeCallback(SourceLifecycleCallback callback) {
        // Removes the first equal entry; an absent callback is ignored.
        callbacks.remove(callback);
    }
}

/*
 * Stage callbacks for a page, which listeners register through UiControllerProvider, plus
 * free-form onEvent notifications. LifecycleAdapter lets a listener override only the stages it
 * needs.
 */
package app.api;

/**
 * Lifecycle of a bridge source (the page's fragment).
 */
public interface SourceLifecycleCallback {
    void onCreate(BridgeSource source);

    void onStart(BridgeSource source);

    /**
     * Unlike the other stages, resume also passes an untyped data object from whatever drives the
     * lifecycle.
     */
    void onResume(BridgeSource source, Object data);

    void onPause(BridgeSource source);

    void onStop(BridgeSource source);

    void onDestroyView(BridgeSource source);

    void onDestroy(BridgeSource source);

    void onEvent(BridgeSource source, Object event);

    /** Empty callbacks; override the ones needed. */
    class LifecycleAdapter implements SourceLifecycleCallback {
        @Override
        public void onCreate(BridgeSource source) {
        }

        @Override
        public void onStart(BridgeSource source) {
        }

        @Override
        public void onResume(BridgeSource source, Object data) {
        }

        @Override
        public void onPause(BridgeSource source) {
        }

        @Override
        public void onStop(BridgeSource source) {
        }

        @Override
        public void onDestroyView(BridgeSource source) {
        }

        @Override
        public void onDestroy(BridgeSource source) {
        }

        @Override
        public void onEvent(BridgeSource source, Object event) {
        }
    }
}

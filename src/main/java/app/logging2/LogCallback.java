package app.logging2;

/**
 * 异步回调
 */
public interface LogCallback {

    /** The logs reached the server; they may be let go. */
    default void onSuccess() {
    }

    /** The logs did not reach the server; they stay for the next round. */
    default void onFailure(Exception e) {
    }
}

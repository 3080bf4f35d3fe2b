package app.logging2;

/**
 * 异步回调
 */
public interface LogCallback {
}

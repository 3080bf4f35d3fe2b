/*
 * Generic single-method callback that receives one result value of type T.
 */
package bridge;

public interface ResultCallback<T> {
    void onResult(T value);
}

/*
 * Callback for one asynchronous result of type T, possibly null.
 */
package com.zendemex.library.uikit.base;

public interface IDGUikitResult<T> {
    void onResult(T result);
}

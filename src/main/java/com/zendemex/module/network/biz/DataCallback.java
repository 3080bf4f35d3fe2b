/*
 * Result contract: onSuccess receives the value, and onFail receives an error code and message.
 */
package com.zendemex.module.network.biz;

/**
 * 通用的任务结果回调接口
 */
public interface DataCallback<T>{
    public void onSuccess(T result);
    public void onFail(int errCode, String msg);
}

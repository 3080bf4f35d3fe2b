/*
 * Turns Retrofit results carrying a BizResult body into onSuccess with the unwrapped data or
 * onFailed with a code and message. A body that reports success goes to onSuccess, and any other
 * body passes its own errcode and errmsg. A missing body or an HTTP error uses the HTTP status,
 * and other throwables use DGNetworkCode.CODE_INNER.
 */
package com.zendemex.module.network.biz;

import com.zendemex.module.network.DGNetworkCode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public abstract class BizCallback<T extends Object> implements Callback<BizResult<T>> {

    /**
     * Last body received; null if the response had none.
     */
    public BizResult<T> resource;

    public abstract void onSuccess(T data);

    /**
     * No-op by default, so errors are dropped unless a subclass overrides it.
     */
    public void onFailed(int errorCode, String errorMsg) {

    }

    @Override
    public void onFailure(Call<BizResult<T>> call, Throwable t) {
        if (t instanceof HttpException) {
            HttpException httpException = (HttpException) t;
            onFailed(httpException.code(), httpException.message());
        } else {
            onFailed(DGNetworkCode.CODE_INNER, t.getMessage());
        }
    }

    @Override
    public void onResponse(Call<BizResult<T>> call, Response<BizResult<T>> response) {
        resource = response.body();
        if (resource != null && resource.isSuccessful()) {
            onSuccess(resource.getData());
        } else if (resource != null) {
            onFailed(resource.getErrcode(), resource.getErrmsg());
        } else {
            onFailed(response.code(), response.message());
        }
    }
}

package com.zendemex.module.network.biz;

import com.zendemex.module.network.BizException;
import com.zendemex.module.network.retrofit.global.LiveDataCallAdapterFactory;

import java.lang.reflect.Type;

import retrofit2.Response;

/**
 * Lets an api method return {@code LiveData<BizResult<T>>}: the call starts when the LiveData
 * becomes active; a failed call posts a BizResult carrying the error's code and message.
 */
public class BizLiveDataCallAdapterFactory extends LiveDataCallAdapterFactory {

    public static BizLiveDataCallAdapterFactory create() {
        return new BizLiveDataCallAdapterFactory();
    }

    @Override
    protected boolean accepts(Type bodyType) {
        // The opposite of the base accepts, so each LiveData body type goes to exactly one of the
        // two factories.
        return getRawType(bodyType) == BizResult.class;
    }

    @Override
    protected Object valueOf(Response<Object> response) {
        Object body = response.body();
        // A non-2xx response has no body, so it becomes a BizResult with the HTTP code and
        // message, and observers never get null.
        return body != null ? body : new BizResult<>(response.code(), response.message(), null);
    }

    @Override
    protected Object valueOf(Throwable t) {
        BizException e = BizException.Companion.generateException(t);
        return new BizResult<>(e.getErrCode(), e.getErrMessage(), null);
    }
}

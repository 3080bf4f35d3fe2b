package com.zendemex.module.network.biz;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.zendemex.module.network.BizException;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Lets an api method return {@code LiveData<BizResult<T>>}: the call starts when the LiveData
 * becomes active; a failed call posts a BizResult carrying the error's code and message.
 */
public class BizLiveDataCallAdapterFactory extends CallAdapter.Factory {

    public static BizLiveDataCallAdapterFactory create() {
        return new BizLiveDataCallAdapterFactory();
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        if (getRawType(returnType) != LiveData.class || !(returnType instanceof ParameterizedType)) {
            return null;
        }
        final Type bodyType = getParameterUpperBound(0, (ParameterizedType) returnType);
        if (getRawType(bodyType) != BizResult.class) {
            return null;
        }
        return new CallAdapter<BizResult<?>, LiveData<BizResult<?>>>() {
            @Override
            public Type responseType() {
                return bodyType;
            }

            @Override
            public LiveData<BizResult<?>> adapt(Call<BizResult<?>> call) {
                return new MutableLiveData<BizResult<?>>() {
                    private boolean started;

                    @Override
                    protected void onActive() {
                        if (started) {
                            return;
                        }
                        started = true;
                        call.enqueue(new Callback<BizResult<?>>() {
                            @Override
                            public void onResponse(Call<BizResult<?>> call, Response<BizResult<?>> response) {
                                BizResult<?> body = response.body();
                                postValue(body != null ? body
                                        : new BizResult<>(response.code(), response.message(), null));
                            }

                            @Override
                            public void onFailure(Call<BizResult<?>> call, Throwable t) {
                                BizException e = BizException.Companion.generateException(t);
                                postValue(new BizResult<>(e.getErrCode(), e.getErrMessage(), null));
                            }
                        });
                    }
                };
            }
        };
    }
}

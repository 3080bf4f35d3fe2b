package com.zendemex.module.network.retrofit.global;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.zendemex.module.network.biz.BizResult;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Lets an api method return {@code LiveData<T>}: the call starts when the LiveData becomes active
 * and posts the body, or null when the call fails. {@code LiveData<BizResult<T>>} is left to
 * BizLiveDataCallAdapterFactory.
 */
public class LiveDataCallAdapterFactory extends CallAdapter.Factory {

    public static LiveDataCallAdapterFactory create() {
        return new LiveDataCallAdapterFactory();
    }

    /** Whether this factory takes LiveData of that body type. */
    protected boolean accepts(Type bodyType) {
        // BizResult bodies are declined here so BizLiveDataCallAdapterFactory can take them.
        return getRawType(bodyType) != BizResult.class;
    }

    /** What the LiveData gets for the server's answer. */
    protected Object valueOf(Response<Object> response) {
        // body() is null for a non-2xx response, so an HTTP error also posts null.
        return response.body();
    }

    /** What the LiveData gets when the call fails. */
    protected Object valueOf(Throwable t) {
        return null;
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // A raw LiveData without a type argument is declined because its body type cannot be
        // known.
        if (getRawType(returnType) != LiveData.class || !(returnType instanceof ParameterizedType)) {
            return null;
        }
        // Takes the upper bound, so LiveData<? extends User> reads as User.
        final Type bodyType = getParameterUpperBound(0, (ParameterizedType) returnType);
        if (!accepts(bodyType)) {
            return null;
        }
        return new CallAdapter<Object, LiveData<Object>>() {
            @Override
            public Type responseType() {
                return bodyType;
            }

            @Override
            public LiveData<Object> adapt(Call<Object> call) {
                return new MutableLiveData<Object>() {
                    // onActive runs each time observers go from none to some. The flag keeps the
                    // call to a single run, since a Retrofit Call can be enqueued only once.
                    private boolean started;

                    @Override
                    protected void onActive() {
                        if (started) {
                            return;
                        }
                        started = true;
                        // postValue works from any thread and hands the value to observers on the
                        // main thread.
                        call.enqueue(new Callback<Object>() {
                            @Override
                            public void onResponse(Call<Object> call, Response<Object> response) {
                                // A value posted while no observer is active is kept and delivered
                                // when one comes.
                                postValue(valueOf(response));
                            }

                            @Override
                            public void onFailure(Call<Object> call, Throwable t) {
                                postValue(valueOf(t));
                            }
                        });
                    }
                };
            }
        };
    }
}

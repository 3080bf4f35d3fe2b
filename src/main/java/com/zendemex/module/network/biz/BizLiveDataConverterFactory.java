/*
 * A Retrofit converter factory that claims only BizResult response types. For any other type it
 * returns null, so Retrofit asks the next factory. For BizResult it wraps the next converter in
 * the chain and checks the body length before delegating.
 */
package com.zendemex.module.network.biz;

import com.zendemex.module.network.DGNetworkCode;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Reads a BizResult body with the next converter (Gson); an empty body becomes a failed BizResult
 * instead of null.
 */
public class BizLiveDataConverterFactory extends Converter.Factory {

    public static BizLiveDataConverterFactory create() {
        return new BizLiveDataConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (getRawType(type) != BizResult.class) {
            return null;
        }
        // nextResponseBodyConverter skips this factory, so the lookup finds the converter
        // registered after it instead of recursing.
        final Converter<ResponseBody, Object> next = retrofit.nextResponseBodyConverter(this, type, annotations);
        // contentLength is -1 when the length is unknown. So only a declared zero-length body
        // becomes the CODE_INNER result, and an unknown length still goes to the next converter.
        return (Converter<ResponseBody, Object>) body -> body.contentLength() == 0
                ? new BizResult<>(DGNetworkCode.CODE_INNER, "empty response", null)
                : next.convert(body);
    }
}

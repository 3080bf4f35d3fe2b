package com.zendemex.module.network.retrofit.global;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import com.zendemex.module.network.biz.BizResult;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Reads an empty response body as null and hands any other body to the next converter (Gson);
 * BizResult bodies are left to BizLiveDataConverterFactory.
 */
public class LiveDataConverterFactory extends Converter.Factory {

    public static LiveDataConverterFactory create() {
        return new LiveDataConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Returning null makes Retrofit try the next factory, so BizResult types reach the
        // converter registered for them.
        if (getRawType(type) == BizResult.class) {
            return null;
        }
        // This factory has to be added before Gson, or empty bodies never reach the check below.
        final Converter<ResponseBody, Object> next = retrofit.nextResponseBodyConverter(this, type, annotations);
        // contentLength is -1 when the length is unknown, so only a declared zero-length body
        // becomes null. A chunked empty body still goes to the next converter.
        return (Converter<ResponseBody, Object>) body -> body.contentLength() == 0 ? null : next.convert(body);
    }
}

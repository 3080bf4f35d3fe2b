/*
 * Lets a caller set timeouts for a single request by tagging it with a JSONObject. Untagged
 * requests, or requests tagged with any other type, go on with the client's defaults. The
 * "timeout" key sets connect, read and write together. The specific keys are applied afterwards,
 * so they win over it. All values are in seconds.
 */
package com.zendemex.module.network.interceptor;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class TimeOutInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Object tag = request.tag();
        if (!(tag instanceof JSONObject)) {
            return chain.proceed(request);
        }

        JSONObject requestCallModel = (JSONObject) tag;
        if (requestCallModel.has("timeout")) {
            int timeout = requestCallModel.optInt("timeout", 60);
            // Each with… call returns a new chain, hence the reassignment. With
            // {"timeout":10,"readTimeout":30}, connect and write get 10 and read gets 30. A key
            // whose value is not a number falls back to 60, and in OkHttp 0 means no timeout.
            chain = chain.withConnectTimeout(timeout, TimeUnit.SECONDS)
                    .withReadTimeout(timeout, TimeUnit.SECONDS)
                    .withWriteTimeout(timeout, TimeUnit.SECONDS);
        }

        if (requestCallModel.has("connectTimeout")) {
            chain = chain.withConnectTimeout(requestCallModel.optInt("connectTimeout", 60),
                    TimeUnit.SECONDS);
        }

        if (requestCallModel.has("readTimeout")) {
            chain = chain.withReadTimeout(requestCallModel.optInt("readTimeout", 60),
                    TimeUnit.SECONDS);
        }

        if (requestCallModel.has("writeTimeout")) {
            chain = chain.withWriteTimeout(requestCallModel.optInt("writeTimeout", 60),
                    TimeUnit.SECONDS);
        }

        return chain.proceed(request);
    }
}

package com.zendemex.module.network.interceptor;

import android.text.TextUtils;

import com.zendemex.module.network.DGJwtHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the app key and signed token headers. Empty values are left out.
 */
public class JWTHeaderInterceptor implements Interceptor {
    public static final String X_APP_AUTH = "X-app-auth";
    private static final String X_APP_KEY = "X-app-key";

    public static Map<String, String> getJWtHeader() {
        Map<String, String> jwt = new HashMap<>();

        // The token is rebuilt on every call, so it reflects the current time offset in
        // DGJwtHelper.
        String jwtToken = DGJwtHelper.buildCompactJws();
        String jwtKey = DGJwtHelper.getJwtKey();
        if (!TextUtils.isEmpty(jwtKey)) {
            jwt.put(X_APP_KEY, jwtKey);
        }

        if (!TextUtils.isEmpty(jwtToken)) {
            jwt.put(X_APP_AUTH, jwtToken);
        }

        return jwt;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();

        Request.Builder builder = originalRequest.newBuilder();

        Set<String> names = originalRequest.headers().names();
        for (Map.Entry<String, String> entry : getJWtHeader().entrySet()) {
            // Headers already set on the request are not overridden
            if (!names.contains(entry.getKey())) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        Request newRequest = builder.build();
        return chain.proceed(newRequest);
    }
}

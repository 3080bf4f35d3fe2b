/*
 * Fills in the Cookie header from the java.net cookie store kept by DGOkHttpManager, which
 * CookieSaveInterceptor writes to. A request that already has a Cookie header goes on untouched.
 * getCookie joins name=value pairs for the request URI with ';'. It keeps only the first cookie
 * seen for each name, skips cookies whose name or value is empty, and trims the trailing
 * separator. If nothing qualifies, no header is added.
 */
package com.zendemex.module.network.interceptor;

import android.text.TextUtils;

import com.zendemex.module.network.DGOkHttpManager;

import java.io.IOException;
import java.net.HttpCookie;
import java.net.URI;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CookieAddInterceptor implements Interceptor {
    private static final String COOKIE = "Cookie";

    private String getCookie(URI uri) {
        List<HttpCookie> cookies =
                DGOkHttpManager.INSTANCE.getJavaNetCookieStore().get(uri);
        StringBuilder cookie = new StringBuilder();
        if (cookies == null || cookies.isEmpty()) {
            return cookie.toString();
        }

        Set<String> nameSet = new HashSet<>();
        for (HttpCookie httpCookie : cookies) {
            // A cookie is also skipped when "name=" already occurs anywhere in the text built so
            // far, not only when the exact name was taken.
            if (!TextUtils.isEmpty(httpCookie.getName())
                    && !TextUtils.isEmpty(httpCookie.getValue())
                    && !nameSet.contains(httpCookie.getName())
                    && !cookie.toString().contains(httpCookie.getName() + "=")) {
                nameSet.add(httpCookie.getName());
                cookie.append(httpCookie.getName())
                        .append("=")
                        .append(httpCookie.getValue())
                        .append(";");
            }
        }
        // Drops only a final separator, so "a=1;b=2;" becomes "a=1;b=2". No space is inserted
        // between pairs.
        int index = cookie.lastIndexOf(";");
        if (index != -1 && cookie.length() - 1 == index) {
            cookie.deleteCharAt(index);
        }
        return cookie.toString();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (request.headers().names().contains(COOKIE)) {
            return chain.proceed(request);
        }

        Request.Builder builder = request.newBuilder();
        String cookies = getCookie(request.url().uri());
        if (!TextUtils.isEmpty(cookies)) {
            // Uses header() rather than addHeader(), so the request ends up with exactly one
            // Cookie header.
            builder.header(COOKIE, cookies);
        }

        return chain.proceed(builder.build());
    }
}

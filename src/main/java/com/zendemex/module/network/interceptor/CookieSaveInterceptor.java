/*
 * Lets the rest of the chain run, then copies every cookie from Set-Cookie and Set-Cookie2
 * response headers into DGOkHttpManager's cookie store under the request URI, where
 * CookieAddInterceptor later reads them. The response itself is returned unchanged. Parse failures
 * are caught for each header value and store failures for each cookie; both are only logged, so
 * one bad cookie neither drops the others nor fails the call.
 */
package com.zendemex.module.network.interceptor;

import android.text.TextUtils;

import com.zendemex.module.network.DGOkHttpManager;

import app.logging.Logger;

import java.io.IOException;
import java.net.HttpCookie;
import java.util.Collections;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CookieSaveInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);

        for (String headerName : response.headers().names()) {
            if (headerName != null && (headerName.equalsIgnoreCase("Set-Cookie2")
                    || headerName.equalsIgnoreCase("Set-Cookie"))) {
                // Each header line is parsed on its own; values() returns all lines that share the
                // name.
                for (String headerValue : response.headers().values(headerName)) {
                    if (TextUtils.isEmpty(headerValue)) {
                        continue;
                    }

                    // Starts empty so that a value that fails to parse adds nothing instead of
                    // leaving the loop below with no list.
                    List<HttpCookie> cookies = Collections.emptyList();
                    try {
                        cookies = HttpCookie.parse(headerValue);
                    } catch (IllegalArgumentException iae) {
                        Logger.INSTANCE.debug("------>处理Set-Cookie异常 cookie不规范:%s", iae);
                    } catch (NullPointerException npe) {
                        Logger.INSTANCE.debug("------>处理Set-Cookie异常 cookie为空:%s", npe);
                    }

                    for (HttpCookie cookie : cookies) {
                        try {
                            DGOkHttpManager.INSTANCE.getJavaNetCookieStore().add(request.url().uri(), cookie);
                        } catch (RuntimeException e) {
                            Logger.INSTANCE.debug("------>处理Set-Cookie异常 uri异常:%s", e);
                        }
                    }
                }
            }
        }

        return response;
    }
}

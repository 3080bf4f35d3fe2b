/*
 * Copies the cookies a native OkHttp call receives into the WebView CookieManager, so web pages
 * see them. The request passes through unchanged and the response is returned as received. Each
 * raw Set-Cookie or Set-Cookie2 value is stored under the request host. It is also stored under
 * each cookie Domain that is the host or a parent of it. The store is flushed once per matching
 * header name.
 */
package app.bridge.inject;

import android.text.TextUtils;
import android.webkit.CookieManager;

import app.logging.Logger;

import java.io.IOException;
import java.net.HttpCookie;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * @FileName CookieInterceptor
 * @Description：保存cookie
 */
public class CookieInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        for (String headerName : response.headers().names()) {
            if (headerName != null && (headerName.equalsIgnoreCase("Set-Cookie2") || headerName.equalsIgnoreCase("Set-Cookie"))) {
                List<String> values = response.headers().values(headerName);
                try {
                    for (String cookieStr : values) {
                        // Empty values are skipped, so they reach neither parsing nor the
                        // host-level store.
                        if (TextUtils.isEmpty(cookieStr)) continue;
                        try {
                            // One header value can parse into several cookies. For each cookie
                            // whose Domain is the request host or a domain above it, the whole raw
                            // header string is stored under that domain.
                            List<HttpCookie> temp = HttpCookie.parse(cookieStr);
                            for (HttpCookie cookie : temp) {
                                if (TextUtils.isEmpty(cookie.getDomain()))
                                    continue;
                                // The leading dot is dropped only for the match; e.g. host
                                // api.example.com and Domain .example.com pass because the host
                                // ends with ".example.com", and the cookie is saved under the
                                // original ".example.com".
                                String domain = cookie.getDomain().replaceFirst("^\\.", "");
                                if (!request.url().host().equals(domain) && !request.url().host().endsWith("." + domain))
                                    continue;

                                //保存cookie
                                CookieManager.getInstance().setCookie(cookie.getDomain(), cookieStr);
                            }
                        } catch (IllegalArgumentException e) {
                            // A parse failure is only logged; the raw value still reaches the
                            // host-level store below.
                            Logger.INSTANCE.debug("------>处理Set-Cookie异常 cookie不规范:%s", e);
                        } catch (Exception e) {
                            Logger.INSTANCE.debug("------>处理Set-Cookie异常 cookie为空:%s", e);
                        }
                        // This runs for every non-empty value whether or not parsing succeeded or
                        // any Domain matched.
                        CookieManager.getInstance().setCookie(request.url().host(), cookieStr);
                    }
                    // The flush writes the cookies to persistent storage; any failure in this
                    // header's block is swallowed and the response is still returned.
                    CookieManager.getInstance().flush();
                } catch (Exception e) {
                }
            }
        }
        return response;
    }
}

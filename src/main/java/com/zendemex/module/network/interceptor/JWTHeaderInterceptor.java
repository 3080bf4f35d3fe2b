/*
 * Adds the X-app-key and X-app-auth headers produced by DGJwtHelper to outgoing requests.
 * getJwtHeader() asks DGJwtHelper again on each call and leaves out any header whose value is
 * empty. intercept never overrides a header the request already carries. TimestampInterceptor uses
 * X_APP_AUTH to swap the token when it resends a request.
 */
package com.zendemex.module.network.interceptor;

import android.net.Uri;
import android.text.TextUtils;

import com.zendemex.library.router.impl.service.DGServiceManager;
import com.zendemex.module.base.service.IDGConfigService;
import com.zendemex.module.model.config.AppEnvironmentConfigBean;
import com.zendemex.module.network.DGJwtHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class JWTHeaderInterceptor implements Interceptor {
    public static final String X_APP_AUTH = "X-app-auth";
    private static final String X_APP_KEY = "X-app-key";

    public static Map<String, String> getJwtHeader() {
        Map<String, String> jwt = new HashMap<>();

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

    /**
     * The token headers for a request that a page makes to url: only the hosts of the environment's
     * app and web servers get them.
     */
    public static Map<String, String> getJwtHeader(String url) {
        IDGConfigService service = DGServiceManager.get(IDGConfigService.class);
        // A relative or unparsable url has no host, and then the empty map is returned.
        String host = Uri.parse(url).getHost();
        if (service != null && host != null) {
            AppEnvironmentConfigBean env = service.getAppEnvironmentConfig();
            // Only the hosts are compared, ignoring case, so scheme, port and path play no part. A
            // null base URL is skipped.
            for (String baseUrl : new String[]{env.appBaseUrl, env.webBaseUrl}) {
                if (baseUrl != null && host.equalsIgnoreCase(Uri.parse(baseUrl).getHost())) {
                    return getJwtHeader();
                }
            }
        }
        // A new mutable map, so callers may add to it.
        return new HashMap<>();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();

        Request.Builder builder = originalRequest.newBuilder();

        Set<String> names = originalRequest.headers().names();
        // The name set ignores case, so a caller's "x-app-auth" also blocks the generated token.
        for (Map.Entry<String, String> entry : getJwtHeader().entrySet()) {
            // Headers already set on the request are not overridden
            if (!names.contains(entry.getKey())) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        return chain.proceed(builder.build());
    }
}

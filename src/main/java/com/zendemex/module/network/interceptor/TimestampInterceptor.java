/*
 * Recovers from a server reply that reports a clock mismatch (errcode 52004 along with a server
 * timestamp). It stores the offset between server and local time in DGJwtHelper.TIME_OFFSET,
 * builds a new token and resends the request once with X-app-auth replaced. The body must be read
 * in full to inspect it, so each path after reading rebuilds the response with the same text and
 * content type. retryCountMap counts retries per full URL string and is shared by every concurrent
 * call through this instance. An entry is removed when a call returns without retrying, but it
 * stays after a retry, so later 52004 replies for that URL draw on the same budget.
 */
package com.zendemex.module.network.interceptor;

import android.text.TextUtils;

import com.zendemex.module.network.DGJwtHelper;
import com.zendemex.module.network.DGNetworkCode;

import app.logging.Logger;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class TimestampInterceptor implements Interceptor {
    private static final int DEFAULT_RETRY_COUNT = 2;

    private static final String ERR_CODE = "errcode";
    private static final String TIMESTAMP = "timestamp";

    private final Map<String, Integer> retryCountMap = new ConcurrentHashMap<>(2);

    /**
     * Upper bound on stored retries per URL. The first 52004 reply for a URL with no entry always
     * retries, even when this is 0.
     */
    private int mRetryCount = DEFAULT_RETRY_COUNT;

    public TimestampInterceptor() {
    }

    public TimestampInterceptor(int retryCount) {
        this.mRetryCount = retryCount;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request oldRequest = chain.request();

        Response response = chain.proceed(oldRequest);
        String requestUrl = oldRequest.url().toString();
        if (!response.isSuccessful()) {
            retryCountMap.remove(requestUrl);
            return response;
        }
        ResponseBody responseBody = response.body();
        if (responseBody == null) {
            retryCountMap.remove(requestUrl);
            return response;
        }

        // string() reads and closes the body, so the original response cannot be returned as it is
        // after this point.
        String responseBodyString = responseBody.string();
        if (TextUtils.isEmpty(responseBodyString)) {
            retryCountMap.remove(requestUrl);
            return response.newBuilder()
                    .body(ResponseBody.create(responseBodyString, responseBody.contentType()))
                    .build();
        }

        try {
            JSONObject jsonObject = new JSONObject(responseBodyString);
            // optInt gives 0 when errcode is missing, so replies without it never trigger a retry.
            if (jsonObject.optInt(ERR_CODE) == DGNetworkCode.CODE_52004 && jsonObject.has(TIMESTAMP)) {
                Integer retryCount = retryCountMap.get(requestUrl);
                if (retryCount == null || retryCount < mRetryCount) {
                    // With the default 2, a missing entry becomes 1 and retries, 1 becomes 2 and
                    // retries, and at 2 the 52004 reply is returned and the entry removed.
                    retryCount = retryCount == null ? 1 : (retryCount + 1);
                    retryCountMap.put(requestUrl, retryCount);
                    long timestamp = jsonObject.optLong(TIMESTAMP);
                    // The offset is in seconds: server time minus local time, so a server at 1000
                    // and a local clock at 990 store 10.
                    DGJwtHelper.TIME_OFFSET = timestamp -
                            System.currentTimeMillis() / 1000;

                    String jwtToken = DGJwtHelper.buildCompactJws();

                    // Removing before adding leaves exactly one X-app-auth header, carrying the
                    // new token.
                    Request newRequest = oldRequest.newBuilder()
                            .removeHeader(JWTHeaderInterceptor.X_APP_AUTH)
                            .addHeader(JWTHeaderInterceptor.X_APP_AUTH, jwtToken)
                            .build();
                    return chain.proceed(newRequest);
                }
            }

            retryCountMap.remove(requestUrl);
        } catch (IOException e) {
            // the retried request failed: the caller gets its failure, not the stale 52004 answer
            throw e;
        } catch (Exception e) {
            // Reached when the body is not valid JSON, among other errors. The retry counter for
            // this URL is then left unchanged, and the original text is returned below.
            Logger.INSTANCE.debug("----->处理timestamp失败:%s", e.getMessage());
        }
        // Wraps the text that was already read, so callers still get a readable body.
        return response.newBuilder()
                .body(ResponseBody.create(responseBodyString, responseBody.contentType()))
                .build();
    }
}

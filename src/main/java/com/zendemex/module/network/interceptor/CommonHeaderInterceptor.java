/*
 * Builds a set of app, device and network headers and adds them to each request passing through
 * this OkHttp interceptor. getCommonHeader builds a fresh map on each call, and intercept copies
 * every entry onto the request with addHeader. One seconds timestamp per call feeds both
 * X-App-Timestamp and the prefix of X-Request-ID, so the two always agree. The User-Agent string
 * is computed once, when the class loads, and is added only when the request has no User-Agent
 * header of its own. Network type, brand and model are URL-encoded so text outside ASCII can
 * travel in a header.
 */
package com.zendemex.module.network.interceptor;

import android.os.Build;
import android.text.TextUtils;

import com.blankj.utilcode.util.NetworkUtils;

import app.util.AppInfo;
import app.channel.ChannelManager;
import app.device.SystemUtils;
import app.device.id.DeviceIdUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CommonHeaderInterceptor implements Interceptor {
    private static final String X_APP_ID = "X-App-Id";
    private static final String APP_VERSION = "app_version";

    private static final String DEVICE_ID = "DeviceID";
    private static final String DEVICE = "Device";
    private static final String X_NETWORK_TYPE = "X-NetworkType";
    private static final String X_OS_VERSION = "X-OSVersion";
    private static final String X_DEVICE_BRAND = "X-DeviceBrand";
    private static final String X_DEVICE_MODEL = "X-DeviceModel";
    private static final String X_CHANNEL = "X-Channel";
    private static final String X_APP_TIMESTAMP = "X-App-Timestamp";
    private static final String X_REQUEST_ID = "X-Request-ID";

    public static final String USER_AGENT = "User-Agent";

    /**
     * Filled once during class initialisation, so later changes to the http.agent property or the
     * HarmonyOS info are not seen. getUserAgent swallows its exceptions, so this field is never
     * null, though it may be empty.
     */
    private static final String USER_AGENT_VALUE = getUserAgent();

    /**
     * Returns an empty string for null or empty input, and also when encoding throws. URLEncoder
     * turns spaces into '+', so the model "Pixel 7" is sent as "Pixel+7".
     */
    private static String encode(String s) {
        try {
            if (!TextUtils.isEmpty(s)) {
                return URLEncoder.encode(s, "UTF-8");
            }
        } catch (Exception ignore) {
        }
        return "";
    }

    public static Map<String, String> getCommonHeader(boolean needUA) {
        String dgNetworkType = getDgNetworkType();
        // Whole seconds since the epoch, not milliseconds.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);

        Map<String, String> headers = new HashMap<>();
        headers.put(X_APP_ID, AppInfo.getAppId());
        headers.put(APP_VERSION, AppInfo.getVersionName());

        headers.put(DEVICE_ID, DeviceIdUtils.getDeviceId());

        // The two parts are joined with no separator, so when BASE_OS is empty the value is just
        // the release string.
        headers.put(X_OS_VERSION, Build.VERSION.BASE_OS + Build.VERSION.RELEASE);
        headers.put(X_NETWORK_TYPE, encode(dgNetworkType));
        headers.put(X_DEVICE_BRAND, encode(Build.BRAND));

        headers.put(X_DEVICE_MODEL, encode(Build.MODEL));
        headers.put(X_CHANNEL, ChannelManager.INSTANCE.getChannel());

        headers.put(X_APP_TIMESTAMP, timestamp);
        headers.put(DEVICE, "android");
        // The request id is the timestamp, a dash and the first 12 hex digits of a random UUID
        // with its dashes removed, for example "123-3f2a9c1b7d04".
        headers.put(X_REQUEST_ID, timestamp + "-"
                + UUID.randomUUID().toString().replace("-", "").substring(0, 12));

        if (needUA) {
            headers.put(USER_AGENT, USER_AGENT_VALUE);
        }

        return headers;
    }

    /**
     * Maps the library's network enum to short lowercase labels. Any constant not listed below
     * becomes "unknown".
     */
    private static String getDgNetworkType() {
        String dgNetworkType;
        NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType();
        switch (networkType) {
            case NETWORK_NO:
                dgNetworkType = "none";
                break;
            case NETWORK_WIFI:
                dgNetworkType = "wifi";
                break;
            case NETWORK_2G:
                dgNetworkType = "2g";
                break;
            case NETWORK_3G:
                dgNetworkType = "3g";
                break;
            case NETWORK_4G:
                dgNetworkType = "4g";
                break;
            case NETWORK_5G:
                dgNetworkType = "5g";
                break;
            default:
                dgNetworkType = "unknown";
                break;
        }
        return dgNetworkType;
    }

    public static String getUserAgent() {
        StringBuilder sb = new StringBuilder();
        try {
            String userAgent = System.getProperty("http.agent");
            if (userAgent != null) {
                int length = userAgent.length();
                for (int i = 0; i < length; i++) {
                    char c = userAgent.charAt(i);
                    if (c > '\u001f' && c < '\u007f') {
                        sb.append(c);
                    } else {
                        sb.append(String.format("\\u%04x", (int) c));
                    }
                }
            }
            if (SystemUtils.isHarmonyOs()) {
                sb.append(" ");
                sb.append(SystemUtils.getHarmonyOsInfo());
            }

        } catch (Exception ignore) {
        }
        // Any exception leaves whatever was built up to that point, so the result may be empty or
        // partial but is never null.
        return sb.toString();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();

        // OkHttp's header-name set compares names case-insensitively, so "user-agent" set by the
        // caller also suppresses the shared value.
        Map<String, String> commonHeader =
                getCommonHeader(!originalRequest.headers().names().contains(USER_AGENT));
        // Build new request
        Request.Builder builder = originalRequest.newBuilder();
        for (Map.Entry<String, String> entry : commonHeader.entrySet()) {
            // addHeader appends rather than replaces, so a header the request already carries
            // (other than User-Agent) is sent alongside the common value.
            builder.addHeader(entry.getKey(), entry.getValue());
        }

        return chain.proceed(builder.build());
    }
}

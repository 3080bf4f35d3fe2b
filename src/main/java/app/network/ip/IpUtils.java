/*
 * Finds the device's public IP address by querying two public lookup services over HTTP, and
 * reports the active network type and the SIM carrier. getIp and getIpv6 try the first service and
 * fall back to httpbin only when it yields nothing. Both service parsers fetch text through
 * httpGet, parse it as JSON and pass the address through filterIpByVersion, so only the requested
 * IP version comes back. Failures are logged and turned into null rather than thrown, and the
 * network calls block the calling thread.
 */
package app.network.ip;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.NetworkUtils;
import com.zendemex.library.base.FrameworkFacade;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 *
 *         <pre>
 *     IP公共类
 * </pre>
 */
public class IpUtils {
    public static final String TAG = "a";

    /**
     * Returns null when the request fails, the body is not JSON, or the address is of the wrong IP
     * version; exceptions are logged, not rethrown.
     */
    public static String getIpFromHttpBin(boolean needIpv6) {
        try {
            String requestResult = httpGet("http://httpbin.org/ip");
            if (requestResult == null) {
                return null;
            }

            JSONObject responseJson = new JSONObject(requestResult);
            Log.d(TAG, "获取IP地址结果：" + responseJson.toString());
            String ip= responseJson.optString("origin");
            // When origin lists several addresses separated by commas, only the last piece is
            // kept; for "A,B" the result is "B".
            if (ip.contains(",")) { //split的字符在当前字符串中存在，所以这一句话需要判断；
                String[] ips =ip.split(",");
                ip= ips[ips.length - 1];
            }
            return filterIpByVersion(ip, needIpv6);
        } catch (Exception e) {
            Log.e(TAG, "获取IP地址时出现异常，异常信息：" + e.toString());
        }
        return null;
    }

    public static String getIpFromTaobao(boolean needIpv6) {
        try {
            String requestResult = httpGet("https://www.taobao.com/help/getip.php");
            if (requestResult == null) {
                return null;
            }

            // Cuts the body down to the text from the first '{' to the last '}', so a response
            // wrapped as x({"ip":"…"}); parses as {"ip":"…"}; without both braces the whole body
            // is parsed.
            int jsonStartIndex = requestResult.indexOf("{");
            int jsonEndIndex = requestResult.lastIndexOf("}");
            String finalString;
            if (jsonStartIndex != -1 && jsonEndIndex != -1) {
                finalString = requestResult.substring(jsonStartIndex, jsonEndIndex + 1);
            } else {
                finalString = requestResult;
            }

            JSONObject responseJson = new JSONObject(finalString);
            Log.d(TAG, "获取IP地址结果：" + responseJson.toString());
            // optString returns an empty string when "ip" is absent; filterIpByVersion passes that
            // through for an IPv4 request, and getIp then treats it as empty and falls back.
            String ip = responseJson.optString("ip");

            return filterIpByVersion(ip, needIpv6);
        } catch (Exception e) {
            Log.e(TAG, "获取IP地址时出现异常，异常信息：" + e.toString());
        }
        return null;
    }

    /**
     * Returns the body with each line followed by "\n", or null for any status other than 200 or
     * on any exception.
     */
    public static String httpGet(String requestUrl) {
        try {
            URL connectUrl = new URL(requestUrl);
            HttpURLConnection httpHandler = (HttpURLConnection) connectUrl.openConnection();
            httpHandler.setUseCaches(false);
            httpHandler.setRequestMethod("GET");

            if (httpHandler.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = httpHandler.getInputStream();
                BufferedReader responseReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder responseBuilder = new StringBuilder();
                String tmpString;
                while ((tmpString = responseReader.readLine()) != null) {
                    responseBuilder.append(tmpString).append("\n");
                }
                return responseBuilder.toString();
            } else {
                Log.e(TAG, requestUrl + "网络连接异常，无法获取IP地址！");
            }
        } catch (Exception e) {
            Log.e(TAG, requestUrl + "获取IP地址时出现异常，异常信息：" + e.toString());
        }
        return null;
    }

    /**
     * Maps the library's network type to a lowercase label; any type not listed falls through to
     * an empty string.
     */
    public static String getNetworkType() {
        NetworkUtils.NetworkType type= NetworkUtils.getNetworkType();
        switch (type) {
            case NETWORK_ETHERNET:
                return "ethernet";
            case NETWORK_WIFI:
                return "wifi";
            case NETWORK_5G:
                return "5g";
            case NETWORK_4G:
                return "4g";
            case NETWORK_3G:
                return "3g";
            case NETWORK_2G:
                return "2g";
            case NETWORK_NO:
                return "none";
        }
        return "";
    }

    public static String getIp() {
        // IPv4 lookup: the second service is asked only when the first returns null or an empty
        // string.
        String ip = getIpFromTaobao(false);
        if (TextUtils.isEmpty(ip)) {
            ip = getIpFromHttpBin(false);
        }
        return ip;
    }

    public static String getIpv6() {
        // Same fallback as getIp, but keeping only addresses that contain a colon.
        String ip = getIpFromTaobao(true);
        if (TextUtils.isEmpty(ip)) {
            ip = getIpFromHttpBin(true);
        }
        return ip;
    }

    /**
     * 根据SIM卡运营商代码（MCC+MNC）返回运营商名称
     */
    public static String getCarrierName() {
        String provider = "unknown";
        try {
            // Any exception, including a failure to reach the app environment, is swallowed and
            // leaves the result "unknown".
            TelephonyManager telephonyManager = (TelephonyManager) FrameworkFacade.INSTANCE.getEnvironment().getApp()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager == null) {
                return "unknown";
            }
            String operator = telephonyManager.getSimOperator();
            // Each group of operator codes maps to one fixed name; an unlisted code or an empty
            // operator string keeps "unknown".
            if ("46001".equals(operator) || "46006".equals(operator) || "46009".equals(operator)) {
                provider = "中国联通";
            } else if ("46000".equals(operator) || "46002".equals(operator) || "46004".equals(operator)
                    || "46007".equals(operator)) {
                provider = "中国移动";
            } else if ("46003".equals(operator) || "46005".equals(operator) || "46011".equals(operator)) {
                provider = "中国电信";
            }
        } catch (Exception e) {
        }
        return provider;
    }

    /**
     * 判断IP地址格式，便于筛选IPV4和IPV6地址
     * @param ip IP地址
     * @param needIpv6 是否希望筛选IPV6地址，否则筛选IPV4地址
     */
    public static String filterIpByVersion(String ip, boolean needIpv6) {
        boolean isV6 = false;
        if (ip != null && ip.indexOf(':') > 0) {
            isV6 = true;
        }

        if (needIpv6) {
            return isV6 ? ip : null;
        } else {
            return isV6 ? null : ip;
        }
    }
}

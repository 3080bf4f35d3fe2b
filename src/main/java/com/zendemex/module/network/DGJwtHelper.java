/*
 * Builds a signed HS256 JSON Web Token from an app id, a timestamp in seconds, an expiry ten
 * minutes later, a random UUID, the platform and the app version. The app key and secret are
 * cached in static fields: updateJWTInfo sets them directly, and getJwtKey or getJwtSecret fill
 * them lazily from the config service found through DGServiceManager when they are empty.
 * buildCompactJws gets the secret through getJwtSecret and returns an empty string when none is
 * available.
 */
package com.zendemex.module.network;

import android.text.TextUtils;
import android.util.Base64;

import com.zendemex.library.router.impl.service.DGServiceManager;
import com.zendemex.module.base.service.IDGConfigService;
import com.zendemex.module.model.config.AppEnvironmentConfigBean;

import app.util.AppInfo;
import app.logging.Logger;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class DGJwtHelper {

    /**
     * Cached app key; stays null until updateJWTInfo or getJwtKey fills it.
     */
    private static String sDGAppKey;

    private static String sDGAppSecret;

    // 时间偏移（秒），加到本地时间上
    public volatile static long TIME_OFFSET = -1L;

    public synchronized static String buildCompactJws() {
        // Uses seconds, not milliseconds, with TIME_OFFSET added as is; for example, a local time
        // of 1000 s with the initial value -1 gives 999.
        long timestamp = System.currentTimeMillis() / 1000 + TIME_OFFSET;
        final String secret = getJwtSecret();
        // With no secret no token can be signed, so an empty string is returned instead of
        // throwing.
        if (TextUtils.isEmpty(secret)) {
            Logger.INSTANCE.json("");
            return "";
        }

        // The String form of signWith takes a Base64-encoded key, so the raw secret bytes are
        // encoded first.
        String secretBase64 = Base64.encodeToString(secret.getBytes(), Base64.URL_SAFE);

        // 有效期 10 分钟
        long exp = timestamp + 60 * 10;

        Map<String, Object> header = new HashMap<>();
        header.put("", SignatureAlgorithm.HS256.getValue());
        header.put("", "");

        JSONObject appInfo = new JSONObject();
        try {
            appInfo.put("", AppInfo.getAppId());
            appInfo.put("", timestamp);
            // exp is timestamp plus 600 seconds; for example, 999 gives 1599.
            appInfo.put("exp", exp);
            // A new random UUID on each call makes every token distinct, even within the same
            // second.
            appInfo.put("uuid", UUID.randomUUID().toString());
            appInfo.put("platform", "Android");
            appInfo.put("version", AppInfo.getVersionName());
        } catch (Exception e) {
            // A failed put is only logged; the token is still signed over whatever the payload
            // holds by then.
            Logger.INSTANCE.json("");
        }
        // The payload is set as raw JSON text, so the claims are signed exactly as serialized
        // above.
        return Jwts.builder()
                .setHeader(header)
                .setPayload(appInfo.toString())
                .signWith(SignatureAlgorithm.HS256, secretBase64)
                .compact();
    }

    /**
     * Overwrites both cached values, even with null or empty ones, after which the getters ask the
     * service again; the bean must not be null.
     */
    public static void updateJWTInfo(AppEnvironmentConfigBean appEnvironmentConfigBean) {
        sDGAppKey = appEnvironmentConfigBean.key;
        sDGAppSecret = appEnvironmentConfigBean.secret;
    }

    public static String getJwtKey() {
        // Loads lazily; if the service is missing, the field stays unset and its current null or
        // empty value is returned.
        if (TextUtils.isEmpty(sDGAppKey)) {
            IDGConfigService service = DGServiceManager.get(IDGConfigService.class);
            if (service != null) {
                AppEnvironmentConfigBean appEnvironmentConfig = service.getAppEnvironmentConfig();
                sDGAppKey = appEnvironmentConfig.key;
            }
        }
        return sDGAppKey;
    }

    public static String getJwtSecret() {
        // Same lazy load as getJwtKey, applied to the secret.
        if (TextUtils.isEmpty(sDGAppSecret)) {
            IDGConfigService service = DGServiceManager.get(IDGConfigService.class);
            if (service != null) {
                AppEnvironmentConfigBean appEnvironmentConfig = service.getAppEnvironmentConfig();
                sDGAppSecret = appEnvironmentConfig.secret;
            }
        }
        return sDGAppSecret;
    }
}

/*
 * Builds TLS pieces that perform no checks. The X509TrustManager's check methods return without
 * throwing, so every chain passes. The SSLSocketFactory comes from a TLS context initialised with
 * that manager. The HostnameVerifier returns true for every host.
 */
package com.zendemex.module.network;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * A trust manager that accepts every certificate and a verifier that accepts every host name; no client
 * uses them (DGOkHttpManager.createGlobalOkHttpClient keeps the platform's certificate and host checks).
 */
public class SSLSocketClient {

    public static X509TrustManager getX509TrustManager() {
        // Each call returns a new anonymous manager. It lists no accepted issuers.
        return new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
    }

    public static SSLSocketFactory getSSLSocketFactory() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{getX509TrustManager()}, new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            // getInstance and init throw checked exceptions, so they are rethrown unchecked and
            // callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    public static HostnameVerifier getHostnameVerifier() {
        return (hostname, session) -> true;
    }
}

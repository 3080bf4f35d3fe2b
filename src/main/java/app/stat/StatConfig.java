/*
 * Holds the settings for the statistics module, filled in by a builder. The builder's constructor
 * supplies defaults: an HTTP reporter, a SQLite-backed store, the default cache, a channel and an
 * upload key read from app configuration, and a fresh random session id. appKey, appSecret and
 * logEnabled are set through the chained with-methods. logEnabled starts false, and StatManager
 * treats false as disabled, so no event is sent unless a caller turns it on.
 */
package app.stat;

import android.content.Context;

import app.logging2.LogCache;
import app.logging2.LogHook;
import app.logging2.LogPersist;
import app.logging2.LogReporter;
import tortero.cache.DefaultTorteRoCache;
import tortero.cache.HttpTorteRoReporter;
import tortero.cache.SqlitePersist;

import lib.util.ConfigUtils;

import java.util.UUID;

public final class StatConfig {
    public final String appChannel;
    /**
     * StatManager copies this id at init and sends it with every event as the session id.
     */
    public final String sessionId;

    public final LogReporter reporter;
    public final LogPersist persist;
    public final LogCache cache;
    public final String promotionChannel;
    public final LogHook hook;

    public String appKey;
    public String appSecret;
    public String stateUploadKey;
    public boolean logEnabled;

    public StatConfig(StatConfigBuilder builder) {
        this.reporter = builder.reporter;
        this.appChannel = builder.appChannel;
        this.sessionId = builder.sessionId;
        this.promotionChannel = builder.promotionChannel;
        this.cache = builder.cache;
        this.persist = builder.persist;
        this.hook = builder.hook;
        this.appKey = builder.appKey;
        this.appSecret = builder.appSecret;
        this.stateUploadKey = builder.stateUploadKey;
        this.logEnabled = builder.logEnabled;
    }

    public LogCache getCache() {
        return cache;
    }

    public LogPersist getPersist() {
        return persist;
    }

    public LogReporter getReporter() {
        return reporter;
    }

    public String getChannel() {
        return appChannel;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getStateUploadKey() {
        return stateUploadKey;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public static class StatConfigBuilder {
        public LogReporter reporter;
        public String appChannel;
        public String appKey;
        public String appSecret;
        public boolean logEnabled;
        public String promotionChannel;
        public LogCache cache;
        public LogPersist persist;
        public String sessionId;
        public String stateUploadKey;
        public LogHook hook;

        /**
         * The context is used only to open the SQLite store.
         */
        public StatConfigBuilder(Context context) {
            this.reporter = new HttpTorteRoReporter();
            this.persist = new SqlitePersist(context);
            this.cache = new DefaultTorteRoCache();
            this.appChannel = ConfigUtils.getString("FWZ_APP_CHANNEL");
            // Each builder draws a new UUID, so configs built from the same builder share one
            // session id, while a new builder starts a new session.
            this.sessionId = UUID.randomUUID().toString();
            this.stateUploadKey = ConfigUtils.getString("DG_STATE_UPLOAD_KEY");
        }

        /**
         * The builder's field values are copied here, so reassigning a builder field afterwards
         * does not change a config that was already built.
         */
        public StatConfig build() {
            return new StatConfig(this);
        }

        public StatConfigBuilder withAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public StatConfigBuilder withAppSecret(String appSecret) {
            this.appSecret = appSecret;
            return this;
        }

        public StatConfigBuilder withLogEnabled(boolean logEnable) {
            this.logEnabled = logEnable;
            return this;
        }
    }
}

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
    public final String deviceUuid;

    public final LogReporter storage;
    public final LogPersist tracker;
    public final LogCache strategy;
    public final String promotionChannel;
    public final LogHook networkChecker;

    public String appKey;
    public String appSecret;
    public String stateUploadKey;
    public boolean logEnabled;

    public StatConfig(StatConfigBuilder builder) {
        this.storage = builder.storage;
        this.appChannel = builder.appChannel;
        this.deviceUuid = builder.deviceUuid;
        this.promotionChannel = builder.promotionChannel;
        this.strategy = builder.strategy;
        this.tracker = builder.tracker;
        this.networkChecker = builder.networkChecker;
        this.appKey = builder.appKey;
        this.appSecret = builder.appSecret;
        this.stateUploadKey = builder.stateUploadKey;
        this.logEnabled = builder.logEnabled;
    }

    public LogCache getStrategy() {
        return strategy;
    }

    public LogPersist getTracker() {
        return tracker;
    }

    public LogReporter getStorage() {
        return storage;
    }

    public String getChannel() {
        return appChannel;
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

    public String getStateUploadKey() {
        return stateUploadKey;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public static class StatConfigBuilder {
        public LogReporter storage;
        public String appChannel;
        public String appKey;
        public String appSecret;
        public boolean logEnabled;
        public String promotionChannel;
        public LogCache strategy;
        public LogPersist tracker;
        public String deviceUuid;
        public String stateUploadKey;
        public LogHook networkChecker;

        public StatConfigBuilder(Context context) {
            this.storage = new HttpTorteRoReporter();
            this.tracker = new SqlitePersist(context);
            this.strategy = new DefaultTorteRoCache();
            this.appChannel = ConfigUtils.getString("FWZ_APP_CHANNEL");
            this.deviceUuid = UUID.randomUUID().toString();
            this.stateUploadKey = ConfigUtils.getString("DG_STATE_UPLOAD_KEY");
        }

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

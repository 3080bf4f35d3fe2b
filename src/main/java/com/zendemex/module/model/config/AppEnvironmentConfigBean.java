/*
 * Describes one app environment as six final strings: a display name, a key, a secret, a web
 * environment tag, and web and app base URLs. Instances are built directly, copied, or rebuilt
 * from a Parcel. They compare by key, webEnv, secret and webBaseUrl only, so two beans that differ
 * just in name or appBaseUrl are equal.
 */
package com.zendemex.module.model.config;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class AppEnvironmentConfigBean implements Parcelable {
    public final String name;       // 展示名称
    public final String key;        // 唯一标识
    public final String secret;     // 加密 key
    public final String webEnv;     // web 端环境标识
    public final String webBaseUrl; // Web 服务地址
    public final String appBaseUrl; // App 服务地址

    /**
     * Copies the six references. The arguments are passed in the six-argument constructor's order,
     * which takes appBaseUrl before webEnv and webBaseUrl, unlike the field order.
     */
    public AppEnvironmentConfigBean(AppEnvironmentConfigBean bean) {
        this(bean.name, bean.key, bean.secret, bean.appBaseUrl, bean.webEnv, bean.webBaseUrl);
    }

    public AppEnvironmentConfigBean(String name, String key, String secret,
                                    String appBaseUrl, String webEnv, String webBaseUrl) {
        this.name = name;
        this.key = key;
        this.secret = secret;
        this.webEnv = webEnv;
        this.appBaseUrl = appBaseUrl;
        this.webBaseUrl = webBaseUrl;
    }

    /**
     * Reads the fields in writeToParcel's order: name, key, secret, webEnv, webBaseUrl,
     * appBaseUrl. This differs from the argument order of the six-argument constructor.
     */
    public AppEnvironmentConfigBean(Parcel in) {
        name = in.readString();
        key = in.readString();
        secret = in.readString();
        webEnv = in.readString();
        webBaseUrl = in.readString();
        appBaseUrl = in.readString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AppEnvironmentConfigBean)) {
            return false;
        }
        AppEnvironmentConfigBean that = (AppEnvironmentConfigBean) o;
        return Objects.equals(key, that.key) && Objects.equals(webEnv, that.webEnv) && Objects.equals(secret, that.secret) && Objects.equals(webBaseUrl, that.webBaseUrl);
    }

    /**
     * Hashes key and secret, which equals also compares, so equal beans always share a hash code.
     */
    @Override
    public int hashCode() {
        return Objects.hash(key, secret);
    }

    public static final Creator<AppEnvironmentConfigBean> CREATOR = new Creator<AppEnvironmentConfigBean>() {
        @Override
        public AppEnvironmentConfigBean createFromParcel(Parcel in) {
            return new AppEnvironmentConfigBean(in);
        }

        @Override
        public AppEnvironmentConfigBean[] newArray(int size) {
            return new AppEnvironmentConfigBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(key);
        dest.writeString(secret);
        dest.writeString(webEnv);
        dest.writeString(webBaseUrl);
        dest.writeString(appBaseUrl);
    }
}

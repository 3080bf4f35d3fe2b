/*
 * Pairs a match pattern with an inject URL and carries both through a Parcel.
 */
package com.zendemex.module.model.config;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Instances can only be built from a Parcel, because no other constructor exists. The setters can
 * then change either string.
 */
public class BridgeInjectConfigBean  implements Parcelable {
    private String pattern;//拦截域名
    private String injectUrl;//注入地址

    /**
     * Reads injectUrl before pattern. This is the reverse of the field order but the same order
     * writeToParcel uses, and swapping either side would exchange the two values.
     */
    public BridgeInjectConfigBean(Parcel in) {
        injectUrl = in.readString();
        pattern = in.readString();
    }

    public static final Creator<BridgeInjectConfigBean> CREATOR = new Creator<BridgeInjectConfigBean>() {
        @Override
        public BridgeInjectConfigBean createFromParcel(Parcel in) {
            return new BridgeInjectConfigBean(in);
        }

        @Override
        public BridgeInjectConfigBean[] newArray(int size) {
            return new BridgeInjectConfigBean[size];
        }
    };

    public String getInjectUrl() {
        return injectUrl;
    }

    public String getPattern() {
        return pattern;
    }

    public void setInjectUrl(String injectUrl) {
        this.injectUrl = injectUrl;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(injectUrl);
        dest.writeString(pattern);
    }
}

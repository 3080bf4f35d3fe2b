/*
 * Carries a whitelist and a blacklist of strings through a Parcel and reports which lists are in
 * effect. A list counts as enabled only when it is non-null and has at least one entry.
 */
package com.zendemex.module.model.config;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class BridgeInterceptConfigBean implements Parcelable {
    private List<String> whitelist;
    private List<String> blacklist;

    public BridgeInterceptConfigBean() {
    }

    /**
     * createStringArrayList returns null for a list written as null and an empty list for an empty
     * one. Both of these read back as disabled.
     */
    public BridgeInterceptConfigBean(Parcel in) {
        whitelist = in.createStringArrayList();
        blacklist = in.createStringArrayList();
    }

    public static final Creator<BridgeInterceptConfigBean> CREATOR = new Creator<BridgeInterceptConfigBean>() {
        @Override
        public BridgeInterceptConfigBean createFromParcel(Parcel in) {
            return new BridgeInterceptConfigBean(in);
        }

        @Override
        public BridgeInterceptConfigBean[] newArray(int size) {
            return new BridgeInterceptConfigBean[size];
        }
    };

    public List<String> getBlacklist() {
        return blacklist;
    }

    public List<String> getWhitelist() {
        return whitelist;
    }

    /**
     * For example, a null list gives false, [] gives false and ["a"] gives true. isWhiteListEnable
     * applies the same rule.
     */
    public boolean isBlackListEnable() {
        return null != blacklist && !blacklist.isEmpty();
    }

    public boolean isWhiteListEnable() {
        return null != whitelist && !whitelist.isEmpty();
    }

    public void setBlacklist(List<String> blacklist) {
        this.blacklist = blacklist;
    }

    public void setWhitelist(List<String> whitelist) {
        this.whitelist = whitelist;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the whitelist first, matching the order of the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(whitelist);
        dest.writeStringList(blacklist);
    }
}

/*
 * Carries one progress colour string for a navigation bar and lets it pass between Android
 * components as a Parcelable. The only constructor takes a Parcel, so an instance is built either
 * directly from a Parcel or through CREATOR.
 */
package com.zendemex.module.model.config;

import android.os.Parcel;
import android.os.Parcelable;

public class BridgeNavBarConfigBean implements Parcelable {
    private String progressColor;

    public BridgeNavBarConfigBean(Parcel in) {
        // Reads the single string that writeToParcel writes, so a null written there reads back as
        // null.
        progressColor = in.readString();
    }

    public String getProgressColor() {
        return progressColor;
    }

    public void setProgressColor(String progressColor) {
        this.progressColor = progressColor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.progressColor);
    }

    public static final Creator<BridgeNavBarConfigBean> CREATOR = new Creator<BridgeNavBarConfigBean>() {
        @Override
        public BridgeNavBarConfigBean createFromParcel(Parcel in) {
            return new BridgeNavBarConfigBean(in);
        }

        @Override
        public BridgeNavBarConfigBean[] newArray(int size) {
            return new BridgeNavBarConfigBean[size];
        }
    };
}

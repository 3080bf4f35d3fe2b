/*
 * A Parcelable bean with no fields. writeToParcel writes nothing and the Parcel constructor reads
 * nothing, so a parcelled instance comes back as a fresh empty object.
 */
package com.zendemex.module.model.config;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Side menu of the home page (AppGlobalConfigBean.sideMenu); nothing in the app reads its content.
 */
public class HomeSideMenuConfigBean implements Parcelable {

    public HomeSideMenuConfigBean() {
    }

    /**
     * Reads nothing, matching writeToParcel. Any field added later must be written and read in the
     * same order in both places.
     */
    public HomeSideMenuConfigBean(Parcel in) {
    }

    /**
     * Parcelable requires this creator. It rebuilds an instance through the Parcel constructor.
     */
    public static final Creator<HomeSideMenuConfigBean> CREATOR = new Creator<HomeSideMenuConfigBean>() {
        @Override
        public HomeSideMenuConfigBean createFromParcel(Parcel in) {
            return new HomeSideMenuConfigBean(in);
        }

        @Override
        public HomeSideMenuConfigBean[] newArray(int size) {
            return new HomeSideMenuConfigBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}

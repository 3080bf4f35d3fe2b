/*
 * Wraps one string, verifyFaceType, and carries it across a Parcel as a single writeString and
 * readString pair. A null value comes back as null.
 */
package com.zendemex.module.model.config;

import android.os.Parcel;
import android.os.Parcelable;

public class AuthConfigBean implements Parcelable {

    private String verifyFaceType;

    /**
     * This is the only constructor, so every instance comes from a Parcel, whether through CREATOR
     * or a direct call.
     */
    public AuthConfigBean(Parcel in) {
        verifyFaceType = in.readString();
    }

    public static final Creator<AuthConfigBean> CREATOR = new Creator<AuthConfigBean>() {
        @Override
        public AuthConfigBean createFromParcel(Parcel in) {
            return new AuthConfigBean(in);
        }

        @Override
        public AuthConfigBean[] newArray(int size) {
            return new AuthConfigBean[size];
        }
    };

    public String getVerifyFaceType() {
        return verifyFaceType;
    }


    public void setVerifyFaceType(String verifyFaceType) {
        this.verifyFaceType = verifyFaceType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(verifyFaceType);
    }
}

/*
 * Holds share settings for a web container as a Parcelable: a title, a description and an image
 * string, a flag for the extra menu button, a list of extra menu strings and a list of per-site
 * settings. writeToParcel and the Parcel constructor handle the fields in the same order. The
 * nested SiteConfigBean is written and read through its own CREATOR. Callers set the public fields
 * directly. The lists start empty only when the object is built with the no-argument constructor.
 */
package com.zendemex.module.model.config;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * H5容器分享配置
 */
public class BridgeShareConfigBean implements Parcelable {
    /**
     * enum ShowMoreButtonEnum {
     * HIDE = 0;
     * SHOW = 1;
     * }
     * 分享区域是否显示“更多”按钮
     */
    public int showMoreButton;
    /**
     * 分享标题
     */
    public String shareTitle;
    /**
     * 分享描述
     */
    public String shareDesc;
    /**
     * 分享图片
     */
    public String shareImage;
    /**
     * 更多列表
     */
    public List<String> moreMenus = new ArrayList<>();
    /**
     * “更多”以外的区域，描述的是第三方站点
     */
    public List<SiteConfigBean> siteConfigs = new ArrayList<>();

    public BridgeShareConfigBean() {
    }

    public BridgeShareConfigBean(Parcel in) {
        showMoreButton = in.readInt();
        shareTitle = in.readString();
        shareDesc = in.readString();
        shareImage = in.readString();
        // These two reads replace the empty default lists, and a list written as null comes back
        // as null rather than empty. A Parcel carries no field names, so these reads must stay in
        // the same order as the writes or every later value is misread.
        moreMenus = in.createStringArrayList();
        siteConfigs = in.createTypedArrayList(SiteConfigBean.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.showMoreButton);
        dest.writeString(this.shareTitle);
        dest.writeString(this.shareDesc);
        dest.writeString(this.shareImage);
        dest.writeStringList(this.moreMenus);
        dest.writeTypedList(this.siteConfigs);
    }

    public static final Creator<BridgeShareConfigBean> CREATOR = new Creator<BridgeShareConfigBean>() {
        @Override
        public BridgeShareConfigBean createFromParcel(Parcel in) {
            return new BridgeShareConfigBean(in);
        }

        @Override
        public BridgeShareConfigBean[] newArray(int size) {
            return new BridgeShareConfigBean[size];
        }
    };

    /**
     * 第三方站点配置
     */
    public static class SiteConfigBean implements Parcelable {
        /**
         * enum ShowMoreButtonEnum {
         * HIDE = 0;
         * SHOW = 1;
         * }
         * 是否显示“更多”按钮
         */

        public int showMoreButton;
        /**
         * 站点路径
         */
        public String path;


        /**
         * This is the only constructor, so a site entry is built only from a Parcel. It reads the
         * int and then the string, in the order writeToParcel writes them.
         */
        public SiteConfigBean(Parcel in) {
            showMoreButton = in.readInt();
            path = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.showMoreButton);
            dest.writeString(this.path);
        }

        public static final Creator<SiteConfigBean> CREATOR = new Creator<SiteConfigBean>() {
            @Override
            public SiteConfigBean createFromParcel(Parcel in) {
                return new SiteConfigBean(in);
            }

            @Override
            public SiteConfigBean[] newArray(int size) {
                return new SiteConfigBean[size];
            }
        };
    }
}

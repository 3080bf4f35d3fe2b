/*
 * Describes the app's bottom tab bar: a list of basic tabs, a style that applies to the whole bar
 * and an optional centre button, with value equality and Parcelable support. The nested beans
 * supply their own equals, hashCode and parcel code, so comparing or copying a page config hands
 * each field to them. isCenterPlusButtonEnable decides from the centre button's content whether
 * that button counts as present.
 */
package com.zendemex.module.model.config;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;
import java.util.Objects;

/**
 * APP底部TAB栏配置
 */
public class HomePageConfigBean implements Parcelable {
    /**
     * 基础Tab配置
     */
    private List<HomeTabMenuItemConfigBean> basicTabs;

    private HomeTabMenuConfigBean tabBarStyle;

    private HomeTabMenuItemConfigBean centerPlusButton;

    public List<HomeTabMenuItemConfigBean> getBasicTabs() {
        return basicTabs;
    }

    public void setBasicTabs(List<HomeTabMenuItemConfigBean> basicTabs) {
        this.basicTabs = basicTabs;
    }

    public HomeTabMenuConfigBean getTabBarStyle() {
        return tabBarStyle;
    }

    public void setTabBarStyle(HomeTabMenuConfigBean tabBarStyle) {
        this.tabBarStyle = tabBarStyle;
    }

    public HomeTabMenuItemConfigBean getCenterPlusButton() {
        return centerPlusButton;
    }

    public void setCenterPlusButton(HomeTabMenuItemConfigBean centerPlusButton) {
        this.centerPlusButton = centerPlusButton;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof HomePageConfigBean)) {
            return false;
        }
        HomePageConfigBean homePageConfigBean = (HomePageConfigBean) obj;
        // Value equality over all three fields. The lists compare element by element through
        // HomeTabMenuItemConfigBean.equals, and a null field matches only null.
        return Objects.equals(basicTabs, homePageConfigBean.basicTabs) &&
                Objects.equals(tabBarStyle, homePageConfigBean.tabBarStyle) &&
                Objects.equals(centerPlusButton, homePageConfigBean.centerPlusButton);
    }

    @Override
    public int hashCode() {
        return Objects.hash(basicTabs, tabBarStyle, centerPlusButton);
    }

    /**
     * Returns true when the centre button exists and at least one of its icon, selected icon,
     * lottie key or title is non-empty. For example, a button whose only value is the title "Post"
     * is enabled, while one whose four strings are all null or "" is not.
     */
    public boolean isCenterPlusButtonEnable() {
        if(centerPlusButton == null) {
            return false;
        }
        return !TextUtils.isEmpty(centerPlusButton.getIcon())
                        || !TextUtils.isEmpty(centerPlusButton.getSelectedIcon())
                        || !TextUtils.isEmpty(centerPlusButton.getLottie())
                        || !TextUtils.isEmpty(centerPlusButton.getTitle());
    }

    public HomePageConfigBean() {
    }


    public HomePageConfigBean(Parcel in) {
        basicTabs = in.createTypedArrayList(HomeTabMenuItemConfigBean.CREATOR);
        // writeParcelable stores the class name before the data, so this read needs a class loader
        // that can resolve the nested bean. All three reads must follow the write order exactly.
        tabBarStyle = in.readParcelable(HomeTabMenuConfigBean.class.getClassLoader());
        centerPlusButton = in.readParcelable(HomeTabMenuItemConfigBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(basicTabs);
        dest.writeParcelable(tabBarStyle, flags);
        dest.writeParcelable(centerPlusButton, flags);
    }

    public static final Creator<HomePageConfigBean> CREATOR = new Creator<HomePageConfigBean>() {
        @Override
        public HomePageConfigBean createFromParcel(Parcel in) {
            return new HomePageConfigBean(in);
        }

        @Override
        public HomePageConfigBean[] newArray(int size) {
            return new HomePageConfigBean[size];
        }
    };
}

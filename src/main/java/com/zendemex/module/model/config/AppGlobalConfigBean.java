/*
 * Bundles the app-wide configuration into one Parcelable. It holds tab bar, side menu, face check,
 * bridge method map, inject list, share, intercept lists, navigation bar and landing page
 * settings, plus a hijack flag. The Parcel constructor and writeToParcel handle the ten fields in
 * one fixed order that differs from the declaration order, so a new field must go at the same
 * position in both. Nested beans are written and read through their own Parcelable code.
 */
package com.zendemex.module.model.config;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.List;

public final class AppGlobalConfigBean implements Parcelable {

    private HomePageConfigBean tabbarConfig;           //首页Tabbar配置
    private HomeSideMenuConfigBean sideMenu;           //侧边栏
    private AuthConfigBean faceConfig;                 //实人认证配置
    /**
     * This is a raw HashMap, so its keys and values are unchecked. They must be types that
     * Parcel.writeMap can write, or writing fails at runtime.
     */
    private HashMap H5Config;                          //桥方法配置
    private List<BridgeInjectConfigBean> injectList;        //前端配置注入列表
    private BridgeShareConfigBean shareConfig;         //分享配置
    private BridgeInterceptConfigBean interceptList;   //域名白名单/黑名单
    private BridgeNavBarConfigBean navbarConfig;      //导航栏配置
    private LauncherConfigBean landingPage;            // 启动页设置
    private boolean disableActivityHijack;

    /**
     * Reads in the write order: H5Config, injectList, shareConfig, tabbarConfig, interceptList,
     * landingPage, faceConfig, sideMenu, navbarConfig, and then the flag byte.
     */
    public AppGlobalConfigBean(Parcel in) {
        // readHashMap pairs with writeMap and returns null when a null map was written. The given
        // loader resolves the classes of Parcelable values inside the map.
        H5Config = in.readHashMap(HashMap.class.getClassLoader());
        // createTypedArrayList rebuilds each element with BridgeInjectConfigBean.CREATOR. This
        // matches writeTypedList, which stores no class names. A null list comes back as null.
        injectList = in.createTypedArrayList(BridgeInjectConfigBean.CREATOR);
        // readParcelable uses the class name stored by writeParcelable, together with the given
        // loader, to find the CREATOR. A null bean is written as a null marker and read back as
        // null.
        shareConfig = in.readParcelable(BridgeShareConfigBean.class.getClassLoader());
        tabbarConfig = in.readParcelable(HomePageConfigBean.class.getClassLoader());
        interceptList = in.readParcelable(BridgeInterceptConfigBean.class.getClassLoader());
        landingPage = in.readParcelable(LauncherConfigBean.class.getClassLoader());
        faceConfig = in.readParcelable(AuthConfigBean.class.getClassLoader());
        sideMenu = in.readParcelable(HomeSideMenuConfigBean.class.getClassLoader());
        navbarConfig = in.readParcelable(BridgeNavBarConfigBean.class.getClassLoader());
        disableActivityHijack = in.readByte() != 0;
    }

    public static final Creator<AppGlobalConfigBean> CREATOR = new Creator<AppGlobalConfigBean>() {
        @Override
        public AppGlobalConfigBean createFromParcel(Parcel in) {
            return new AppGlobalConfigBean(in);
        }

        @Override
        public AppGlobalConfigBean[] newArray(int size) {
            return new AppGlobalConfigBean[size];
        }
    };

    public AuthConfigBean getFaceConfig() {
        return faceConfig;
    }

    public HashMap getH5Config() {
        return H5Config;
    }

    public List<BridgeInjectConfigBean> getInjectList() {
        return injectList;
    }

    public BridgeInterceptConfigBean getInterceptList() {
        return interceptList;
    }

    public LauncherConfigBean getLandingPage() {
        return landingPage;
    }

    public BridgeNavBarConfigBean getNavbarConfig() {
        return navbarConfig;
    }

    public BridgeShareConfigBean getShareConfig() {
        return shareConfig;
    }

    public HomeSideMenuConfigBean getSideMenu() {
        return sideMenu;
    }

    public HomePageConfigBean getTabbarConfig() {
        return tabbarConfig;
    }

    public boolean isDisableActivityHijack() {
        return disableActivityHijack;
    }

    public void setDisableActivityHijack(boolean disableActivityHijack) {
        this.disableActivityHijack = disableActivityHijack;
    }

    public void setFaceConfig(AuthConfigBean faceConfig) {
        this.faceConfig = faceConfig;
    }

    public void setH5Config(HashMap h5Config) {
        H5Config = h5Config;
    }

    public void setInjectList(List<BridgeInjectConfigBean> injectList) {
        this.injectList = injectList;
    }

    public void setInterceptList(BridgeInterceptConfigBean interceptList) {
        this.interceptList = interceptList;
    }

    public void setLandingPage(LauncherConfigBean landingPage) {
        this.landingPage = landingPage;
    }

    public void setNavbarConfig(BridgeNavBarConfigBean navbarConfig) {
        this.navbarConfig = navbarConfig;
    }

    public void setShareConfig(BridgeShareConfigBean shareConfig) {
        this.shareConfig = shareConfig;
    }

    public void setSideMenu(HomeSideMenuConfigBean sideMenu) {
        this.sideMenu = sideMenu;
    }

    public void setTabbarConfig(HomePageConfigBean tabbarConfig) {
        this.tabbarConfig = tabbarConfig;
    }

    /**
     * Leaves every object field null and the flag false.
     */
    public AppGlobalConfigBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each nested bean is written with its class name through writeParcelable, so it must be
        // read with readParcelable at the same position.
        dest.writeMap(H5Config);
        dest.writeTypedList(injectList);
        dest.writeParcelable(shareConfig, flags);
        dest.writeParcelable(tabbarConfig, flags);
        dest.writeParcelable(interceptList, flags);
        dest.writeParcelable(landingPage, flags);
        dest.writeParcelable(faceConfig, flags);
        dest.writeParcelable(sideMenu, flags);
        dest.writeParcelable(navbarConfig, flags);
        dest.writeByte((byte) (disableActivityHijack ? 1 : 0));
    }
}

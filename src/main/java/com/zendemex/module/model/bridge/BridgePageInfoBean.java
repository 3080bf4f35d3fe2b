/*
 * Holds the settings for one page's navigation bar, status bar, title and buttons, along with its
 * host, URL, id and first URL, and passes them between components as a Parcelable. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, so the two methods
 * must always change together. Booleans are sent as single bytes. The field initializers give the
 * defaults only for the no-argument constructor, because the Parcel constructor overwrites every
 * field.
 */
package com.zendemex.module.model.bridge;

import android.os.Parcel;
import android.os.Parcelable;

public class BridgePageInfoBean implements Parcelable {

    private boolean navBarHidden;           // navbar完全隐藏
    /**
     * Starts as true only for beans made with the no-argument constructor. A parcelled bean takes
     * whatever byte was written, so the defaults do not apply to it.
     */
    private boolean showRightMenu = true;   // 是否显示右侧区域菜单
    private boolean showLeftMenu = true;    // 是否显示左侧区域菜单
    private boolean showMore;               // 是否显示更多按钮
    private boolean showClose;              // 是否显示关闭按钮
    private boolean showBack = true;        // 是否显示返回按钮
    private boolean allowBackPressed = true;// 是否允许返回

    /**
     * Both status bar colors start at 0, which as an Android ARGB color int is fully transparent,
     * until a setter or a parcel supplies a value.
     */
    private int statusBarTintColor;         // 内容（图标、文字）颜色
    private int statusBarBgColor;           // 背景颜色
    private boolean showStatusBar = true;   // 是否显示状态栏

    /**
     * These are packed ARGB ints. 0xFFFFFFFF is opaque white, the starting bar background, and
     * 0xFF000000 is opaque black, the starting content color.
     */
    private int navBarBgColor = 0xFFFFFFFF;           // 导航栏背景颜色
    private int navBarTintColor = 0xFF000000;         // 导航栏内容（图标、文字）颜色

    private int titleTextColor = 0xFF000000; // 标题栏文字颜色
    private String titleText;               // 标题栏文字内容
    /**
     * The text sizes start at 0 and are stored as given. This class does no unit conversion or
     * range check.
     */
    private int titleTextSize;              // 标题栏文字大小

    private int navBarBtnTextSize;          // NavBar按钮文字大小
    /**
     * Both spacings start at -1 rather than 0, so a reader can tell an unset spacing from an
     * explicit zero.
     */
    private int customItemSpacing = -1;     // 右侧按钮区域左右间距
    private int closeItemSpacing = -1;      // 关闭按钮区域左右边距

    /**
     * Null and an empty string stay distinct here, because writeString and readString keep null
     * across a parcel.
     */
    private String backBtnTitle;            //返回键文案：如可是需要设置为空“”
    private boolean scrollbarEnabled;

    private boolean fullScreen;             //是否沉浸式全屏
    private String pageHost;
    private String pageUrl;
    private String pageId;
    private String firstPageUrl;            //生命周期过程中起始页面的url

    /**
     * Reads all 25 fields in the sequence that writeToParcel writes them. Reading one out of place
     * shifts every later value. For example, swapping the two status bar readInt calls would put
     * the background color into the tint field.
     */
    public BridgePageInfoBean(Parcel in) {
        navBarHidden = in.readByte() != 0;
        showRightMenu = in.readByte() != 0;
        showLeftMenu = in.readByte() != 0;
        showMore = in.readByte() != 0;
        showClose = in.readByte() != 0;
        showBack = in.readByte() != 0;
        statusBarTintColor = in.readInt();
        statusBarBgColor = in.readInt();
        // Any nonzero byte reads as true. writeToParcel only writes 0 or 1.
        showStatusBar = in.readByte() != 0;
        navBarBgColor = in.readInt();
        navBarTintColor = in.readInt();
        titleTextColor = in.readInt();
        titleText = in.readString();
        titleTextSize = in.readInt();
        navBarBtnTextSize = in.readInt();
        customItemSpacing = in.readInt();
        closeItemSpacing = in.readInt();
        backBtnTitle = in.readString();
        scrollbarEnabled = in.readByte() != 0;
        fullScreen = in.readByte() != 0;
        pageHost = in.readString();
        pageUrl = in.readString();
        pageId = in.readString();
        firstPageUrl = in.readString();
        // allowBackPressed is declared with the other button flags but is read last, after the
        // page URLs. writeToParcel also writes it last.
        allowBackPressed = in.readByte() != 0;
    }

    /**
     * Gives the field-initializer defaults. The right and left menus, back button, back press and
     * status bar are on. The bar is white with black content and black title text, and both
     * spacings are -1. Every other field is false, 0 or null.
     */
    public BridgePageInfoBean() {
    }

    /**
     * Android's Parcelable machinery rebuilds beans through this public static CREATOR. newArray
     * only allocates an array of nulls.
     */
    public static final Creator<BridgePageInfoBean> CREATOR = new Creator<BridgePageInfoBean>() {
        @Override
        public BridgePageInfoBean createFromParcel(Parcel in) {
            return new BridgePageInfoBean(in);
        }

        @Override
        public BridgePageInfoBean[] newArray(int size) {
            return new BridgePageInfoBean[size];
        }
    };

    public String getBackBtnTitle() {
        return backBtnTitle;
    }

    public int getCloseItemSpacing() {
        return closeItemSpacing;
    }

    public int getCustomItemSpacing() {
        return customItemSpacing;
    }

    public String getFirstPageUrl() {
        return firstPageUrl;
    }

    public int getNavBarBgColor() {
        return navBarBgColor;
    }

    public int getNavBarBtnTextSize() {
        return navBarBtnTextSize;
    }

    public int getNavBarTintColor() {
        return navBarTintColor;
    }

    public String getPageHost() {
        return pageHost;
    }

    public String getPageId() {
        return pageId;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public int getStatusBarBgColor() {
        return statusBarBgColor;
    }

    public int getStatusBarTintColor() {
        return statusBarTintColor;
    }

    public String getTitleText() {
        return titleText;
    }

    public int getTitleTextColor() {
        return titleTextColor;
    }

    public int getTitleTextSize() {
        return titleTextSize;
    }

    public boolean isAllowBackPressed() {
        return allowBackPressed;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public boolean isNavBarHidden() {
        return navBarHidden;
    }

    public boolean isScrollbarEnabled() {
        return scrollbarEnabled;
    }

    public boolean isShowBack() {
        return showBack;
    }

    public boolean isShowClose() {
        return showClose;
    }

    public boolean isShowLeftMenu() {
        return showLeftMenu;
    }

    public boolean isShowMore() {
        return showMore;
    }

    public boolean isShowRightMenu() {
        return showRightMenu;
    }

    public boolean isShowStatusBar() {
        return showStatusBar;
    }

    public void setAllowBackPressed(boolean allowBackPressed) {
        this.allowBackPressed = allowBackPressed;
    }

    public void setBackBtnTitle(String backBtnTitle) {
        this.backBtnTitle = backBtnTitle;
    }

    public void setCloseItemSpacing(int closeItemSpacing) {
        this.closeItemSpacing = closeItemSpacing;
    }

    public void setCustomItemSpacing(int customItemSpacing) {
        this.customItemSpacing = customItemSpacing;
    }

    public void setFirstPageUrl(String firstPageUrl) {
        this.firstPageUrl = firstPageUrl;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setNavBarBgColor(int navBarBgColor) {
        this.navBarBgColor = navBarBgColor;
    }

    public void setNavBarBtnTextSize(int navBarBtnTextSize) {
        this.navBarBtnTextSize = navBarBtnTextSize;
    }

    public void setNavBarHidden(boolean navBarHidden) {
        this.navBarHidden = navBarHidden;
    }

    public void setNavBarTintColor(int navBarTintColor) {
        this.navBarTintColor = navBarTintColor;
    }

    public void setPageHost(String pageHost) {
        this.pageHost = pageHost;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public void setScrollbarEnabled(boolean scrollbarEnabled) {
        this.scrollbarEnabled = scrollbarEnabled;
    }

    public void setShowBack(boolean showBack) {
        this.showBack = showBack;
    }

    public void setShowClose(boolean showClose) {
        this.showClose = showClose;
    }

    public void setShowLeftMenu(boolean showLeftMenu) {
        this.showLeftMenu = showLeftMenu;
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }

    public void setShowRightMenu(boolean showRightMenu) {
        this.showRightMenu = showRightMenu;
    }

    public void setShowStatusBar(boolean showStatusBar) {
        this.showStatusBar = showStatusBar;
    }

    public void setStatusBarBgColor(int statusBarBgColor) {
        this.statusBarBgColor = statusBarBgColor;
    }

    public void setStatusBarTintColor(int statusBarTintColor) {
        this.statusBarTintColor = statusBarTintColor;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public void setTitleTextColor(int titleTextColor) {
        this.titleTextColor = titleTextColor;
    }

    public void setTitleTextSize(int titleTextSize) {
        this.titleTextSize = titleTextSize;
    }

    /**
     * Prints every field. Strings are wrapped in single quotes, so a null title appears as 'null'
     * and an empty one as ''.
     */
    @Override
    public String toString() {
        return "BridgePageInfoBean{" +
                "navBarHidden=" + navBarHidden +
                ", showRightMenu=" + showRightMenu +
                ", showLeftMenu=" + showLeftMenu +
                ", showMore=" + showMore +
                ", showClose=" + showClose +
                ", showBack=" + showBack +
                ", statusBarTintColor=" + statusBarTintColor +
                ", statusBarBgColor=" + statusBarBgColor +
                ", showStatusBar=" + showStatusBar +
                ", navBarBgColor=" + navBarBgColor +
                ", navBarTintColor=" + navBarTintColor +
                ", titleTextColor=" + titleTextColor +
                ", titleText='" + titleText + '\'' +
                ", titleTextSize=" + titleTextSize +
                ", navBarBtnTextSize=" + navBarBtnTextSize +
                ", customItemSpacing=" + customItemSpacing +
                ", closeItemSpacing=" + closeItemSpacing +
                ", backBtnTitle='" + backBtnTitle + '\'' +
                ", scrollbarEnabled=" + scrollbarEnabled +
                ", fullScreen=" + fullScreen +
                ", pageHost='" + pageHost + '\'' +
                ", pageUrl='" + pageUrl + '\'' +
                ", pageId='" + pageId + '\'' +
                ", firstPageUrl='" + firstPageUrl + '\'' +
                ", allowBackPressed='" + allowBackPressed + '\'' +
                '}';
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must mirror the Parcel constructor. flags is not used, because no nested
     * Parcelable is written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean is cast to byte 1 or 0. The constructor turns it back into a boolean with
        // != 0.
        dest.writeByte((byte) (navBarHidden ? 1 : 0));
        dest.writeByte((byte) (showRightMenu ? 1 : 0));
        dest.writeByte((byte) (showLeftMenu ? 1 : 0));
        dest.writeByte((byte) (showMore ? 1 : 0));
        dest.writeByte((byte) (showClose ? 1 : 0));
        dest.writeByte((byte) (showBack ? 1 : 0));
        dest.writeInt(statusBarTintColor);
        dest.writeInt(statusBarBgColor);
        dest.writeByte((byte) (showStatusBar ? 1 : 0));
        dest.writeInt(navBarBgColor);
        dest.writeInt(navBarTintColor);
        dest.writeInt(titleTextColor);
        // writeString accepts null, so an unset title comes back as null rather than as an empty
        // string.
        dest.writeString(titleText);
        dest.writeInt(titleTextSize);
        dest.writeInt(navBarBtnTextSize);
        dest.writeInt(customItemSpacing);
        dest.writeInt(closeItemSpacing);
        dest.writeString(backBtnTitle);
        dest.writeByte((byte) (scrollbarEnabled ? 1 : 0));
        dest.writeByte((byte) (fullScreen ? 1 : 0));
        dest.writeString(pageHost);
        dest.writeString(pageUrl);
        dest.writeString(pageId);
        dest.writeString(firstPageUrl);
        // Kept as the last entry so that it lines up with the final readByte in the Parcel
        // constructor.
        dest.writeByte((byte) (allowBackPressed ? 1 : 0));
    }
}

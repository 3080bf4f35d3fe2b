/*
 * Describes one tab in the bottom bar: the page it opens, its top-bar, status-bar and
 * navigation-bar settings, and its icon, lottie key, title and layout sizes. Icon width and height
 * start at a default. Their getters, and the title-spacing getter, fall back to defaults when the
 * stored value is null, while equals, hashCode and the parcel code use the raw stored fields. Each
 * nullable Float goes through the Parcel as a presence byte followed by the float, and the write
 * order in writeToParcel must match the read order in the Parcel constructor.
 */
package com.zendemex.module.model.config;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * 底部TAB栏（Tabbar）
 * 可配置底部基础Tab和突出点Tab，以及容器上导航栏配置项。
 */
public class HomeTabMenuItemConfigBean implements Parcelable {

    /**
     * 图片默认大小
     */
    private static final float DEFAULT_ICON_SIZE = 25F;
    /**
     * 文字图片间距默认大小
     */
    private static final float DEFAULT_TITLE_SPACE = 1F;

    private String pageId;


    /**
     * URL
     */
    private String url;

    /**
     * 【选填】是否显示顶部栏 0：显示 1：隐藏
     */
    private int hideTopBar;
    /**
     * 【选填】容器顶部导航栏背景色 Hex（含透明度)
     */
    private String navBarBgColor;


    /**
     * 状态栏颜色
     */
    private String statusColor;

    /**
     * enum StatusBarStyleEnum {
     * light = 0;
     * dark = 1;
     * }
     * light/dark
     */
    private String statusBarStyle;

    /**
     * 点击动作的名称
     */
    private String action;

    /**
     * 图标默认地址
     */
    private String icon;

    /**
     * 选中图标地址
     */
    private String selectedIcon;


    /**
     * enum RenderingModelEnum {
     * templateMode = 0;
     * originalMode = 1;
     * }
     * 图标渲染模型
     */
    private String renderingMode;

    /**
     * 图标宽高，默认均为DEFAULT_ICON_SIZE
     */
    private Float iconWidth = DEFAULT_ICON_SIZE;
    /**
     * Both size fields start at the default only for objects made with the no-argument
     * constructor. The setters and the Parcel constructor can still store null.
     */
    private Float iconHeight = DEFAULT_ICON_SIZE;

    /**
     * 对应lottie列表Item中的key，用于匹配本地已下载的lottie文件
     */
    private String lottie;
    /**
     * 菜单项标题
     */
    private String title;

    /**
     * 标题文字颜色
     */
    private String titleColor;

    /**
     * 文字图片间距，为空时取DEFAULT_TITLE_SPACE
     */
    private Float titleSpacing;
    /**
     * 顶部线偏移量
     */
    private Float topLineOffset;

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getHideTopBar() {
        return hideTopBar;
    }

    public void setHideTopBar(int hideTopBar) {
        this.hideTopBar = hideTopBar;
    }

    public String getNavBarBgColor() {
        return navBarBgColor;
    }

    public void setNavBarBgColor(String navBarBgColor) {
        this.navBarBgColor = navBarBgColor;
    }

    public String getStatusColor() {
        return statusColor;
    }

    public void setStatusColor(String statusColor) {
        this.statusColor = statusColor;
    }

    public String getStatusBarStyle() {
        return statusBarStyle;
    }

    public void setStatusBarStyle(String statusBarStyle) {
        this.statusBarStyle = statusBarStyle;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSelectedIcon() {
        return selectedIcon;
    }

    public void setSelectedIcon(String selectedIcon) {
        this.selectedIcon = selectedIcon;
    }

    public String getRenderingMode() {
        return renderingMode;
    }

    public void setRenderingMode(String renderingMode) {
        this.renderingMode = renderingMode;
    }

    /**
     * Never returns null: a null width yields 25, and any stored value is returned unchanged. When
     * the field is null the constant is chosen, so no null is unboxed.
     */
    public Float getIconWidth() {
        return iconWidth == null ? DEFAULT_ICON_SIZE : iconWidth;
    }

    public void setIconWidth(Float iconWidth) {
        this.iconWidth = iconWidth;
    }

    /**
     * Uses the same fallback as the width, so after setIconHeight(null) this returns 25.
     */
    public Float getIconHeight() {
        return iconHeight == null ? DEFAULT_ICON_SIZE : iconHeight;
    }

    public void setIconHeight(Float iconHeight) {
        this.iconHeight = iconHeight;
    }

    public String getLottie() {
        return lottie;
    }

    public void setLottie(String lottie) {
        this.lottie = lottie;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    /**
     * Falls back to 1 when no spacing has been set, which is the starting state because the field
     * has no initializer. A stored 0 is returned as 0, not replaced.
     */
    public Float getTitleSpacing() {
        return titleSpacing == null ? DEFAULT_TITLE_SPACE : titleSpacing;
    }

    public void setTitleSpacing(Float titleSpacing) {
        this.titleSpacing = titleSpacing;
    }

    /**
     * Unlike the sizes and the spacing, no default applies here, so this may return null.
     */
    public Float getTopLineOffset() {
        return topLineOffset;
    }

    public void setTopLineOffset(Float topLineOffset) {
        this.topLineOffset = topLineOffset;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof HomeTabMenuItemConfigBean)) {
            return false;
        }
        HomeTabMenuItemConfigBean homeTabMenuItemConfigBean = (HomeTabMenuItemConfigBean) obj;
        // Compares stored fields, not getter results. An item with iconWidth null and one with
        // iconWidth 25 are therefore unequal, even though getIconWidth returns 25 for both.
        return Objects.equals(pageId, homeTabMenuItemConfigBean.pageId) &&
                Objects.equals(url, homeTabMenuItemConfigBean.url) &&
                this.hideTopBar == homeTabMenuItemConfigBean.hideTopBar &&
                Objects.equals(navBarBgColor, homeTabMenuItemConfigBean.navBarBgColor) &&
                Objects.equals(statusColor, homeTabMenuItemConfigBean.statusColor) &&
                Objects.equals(statusBarStyle, homeTabMenuItemConfigBean.statusBarStyle) &&
                Objects.equals(action, homeTabMenuItemConfigBean.action) &&
                Objects.equals(icon, homeTabMenuItemConfigBean.icon) &&
                Objects.equals(selectedIcon, homeTabMenuItemConfigBean.selectedIcon) &&
                Objects.equals(renderingMode, homeTabMenuItemConfigBean.renderingMode) &&
                Objects.equals(iconWidth, homeTabMenuItemConfigBean.iconWidth) &&
                Objects.equals(iconHeight, homeTabMenuItemConfigBean.iconHeight) &&
                Objects.equals(lottie, homeTabMenuItemConfigBean.lottie) &&
                Objects.equals(title, homeTabMenuItemConfigBean.title) &&
                Objects.equals(titleColor, homeTabMenuItemConfigBean.titleColor) &&
                Objects.equals(titleSpacing, homeTabMenuItemConfigBean.titleSpacing) &&
                Objects.equals(topLineOffset, homeTabMenuItemConfigBean.topLineOffset);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the seventeen fields that equals compares, so equal items share a hash
        // code. A field added to one method must be added to the other.
        return Objects.hash(pageId, url, hideTopBar, navBarBgColor, statusColor, statusBarStyle,
                action, icon, selectedIcon, renderingMode, iconWidth, iconHeight,
                lottie, title, titleColor, titleSpacing, topLineOffset);
    }

    /**
     * Leaves iconWidth and iconHeight at 25 from their initializers and every other field at null
     * or 0.
     */
    public HomeTabMenuItemConfigBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.pageId);
        dest.writeString(this.url);
        dest.writeInt(this.hideTopBar);
        dest.writeString(this.navBarBgColor);
        dest.writeString(this.statusColor);
        dest.writeString(this.statusBarStyle);
        dest.writeString(this.action);
        dest.writeString(this.icon);
        dest.writeString(this.selectedIcon);
        dest.writeString(this.renderingMode);
        // Each nullable Float is written as a marker byte, 0 for null and 1 for present, and the
        // float follows only when it is present. For example, an iconWidth of 30 becomes byte 1
        // then 30.0, while null is the single byte 0.
        if (this.iconWidth == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeFloat(this.iconWidth);
        }
        if (this.iconHeight == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeFloat(this.iconHeight);
        }
        // These three strings sit between the size pair and the spacing pair, and the Parcel
        // constructor reads them at the same point.
        dest.writeString(this.lottie);
        dest.writeString(this.title);
        dest.writeString(this.titleColor);
        if (this.titleSpacing == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeFloat(this.titleSpacing);
        }
        if (this.topLineOffset == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeFloat(this.topLineOffset);
        }
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A Parcel is a flat stream,
     * so one step out of place shifts every later value.
     */
    public HomeTabMenuItemConfigBean(Parcel in) {
        this.pageId = in.readString();
        this.url = in.readString();
        this.hideTopBar = in.readInt();
        this.navBarBgColor = in.readString();
        this.statusColor = in.readString();
        this.statusBarStyle = in.readString();
        this.action = in.readString();
        this.icon = in.readString();
        this.selectedIcon = in.readString();
        this.renderingMode = in.readString();
        // Field initializers run before this body, so a marker byte of 0 replaces the default 25
        // with null. getIconWidth still reports 25, but equals sees null.
        if (in.readByte() == 0) {
            this.iconWidth = null;
        } else {
            this.iconWidth = in.readFloat();
        }
        if (in.readByte() == 0) {
            this.iconHeight = null;
        } else {
            this.iconHeight = in.readFloat();
        }
        this.lottie = in.readString();
        this.title = in.readString();
        this.titleColor = in.readString();
        // Uses the same marker-byte decoding as the sizes: 0 means null with no float to read, and
        // any other value means a float follows.
        if (in.readByte() == 0) {
            this.titleSpacing = null;
        } else {
            this.titleSpacing = in.readFloat();
        }
        if (in.readByte() == 0) {
            this.topLineOffset = null;
        } else {
            this.topLineOffset = in.readFloat();
        }
    }

    public static final Creator<HomeTabMenuItemConfigBean> CREATOR = new Creator<HomeTabMenuItemConfigBean>() {
        @Override
        public HomeTabMenuItemConfigBean createFromParcel(Parcel source) {
            // Builds each item through the Parcel constructor. HomePageConfigBean's typed-list
            // read and parcelable read both rely on this creator.
            return new HomeTabMenuItemConfigBean(source);
        }

        @Override
        public HomeTabMenuItemConfigBean[] newArray(int size) {
            return new HomeTabMenuItemConfigBean[size];
        }
    };
}

/*
 * Holds the visual style of the whole tab bar: background, title and icon colours in normal and
 * selected state, a shadow colour and image, a translucency flag and an optional title font size.
 * equals and hashCode cover all nine fields, so two styles are equal only when every value
 * matches. The Parcel constructor, readFromParcel and writeToParcel all process the fields in one
 * fixed order. Any new field has to be added to all three in the same position.
 */
package com.zendemex.module.model.config;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class HomeTabMenuConfigBean implements Parcelable {
    /**
     * 背景色
     */
    private String backgroundColor;

    /**
     * 文字颜色
     */
    private String titleColor;
    /**
     * 文字选中后颜色
     */
    private String titleSelectedColor;

    /**
     * 图标颜色
     */
    private String iconColor;

    /**
     * 图标选中后颜色
     */
    private String iconSelectedColor;

    /**
     * 阴影色
     */
    private String shadowColor;

    /**
     * 阴影图
     */
    private String shadowImage;

    /**
     *   enum BottomTabStyleEnum {
     *     YES = 1;
     *     NO = 0;
     * }
     */
    private int translucent;

    /**
     * 图标的文字大小
     */
    private Float titleFontSize;


    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    public String getTitleSelectedColor() {
        return titleSelectedColor;
    }

    public void setTitleSelectedColor(String titleSelectedColor) {
        this.titleSelectedColor = titleSelectedColor;
    }

    public String getIconColor() {
        return iconColor;
    }

    public void setIconColor(String iconColor) {
        this.iconColor = iconColor;
    }

    public String getIconSelectedColor() {
        return iconSelectedColor;
    }

    public void setIconSelectedColor(String iconSelectedColor) {
        this.iconSelectedColor = iconSelectedColor;
    }

    public String getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(String shadowColor) {
        this.shadowColor = shadowColor;
    }

    public String getShadowImage() {
        return shadowImage;
    }

    public void setShadowImage(String shadowImage) {
        this.shadowImage = shadowImage;
    }

    public int getTranslucent() {
        return translucent;
    }

    public void setTranslucent(int translucent) {
        this.translucent = translucent;
    }

    /**
     * May return null, because titleFontSize is a boxed Float with no default, so callers must
     * handle the missing case.
     */
    public Float getTitleFontSize() {
        return titleFontSize;
    }

    public void setTitleFontSize(Float titleFontSize) {
        this.titleFontSize = titleFontSize;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof HomeTabMenuConfigBean)) {
            return false;
        }
        HomeTabMenuConfigBean homeTabMenuConfigBean = (HomeTabMenuConfigBean) obj;
        // The colour and image fields compare by string content and translucent compares by int
        // value. titleFontSize compares through Float.equals, which treats two NaN values as equal
        // and 0.0 and -0.0 as different.
        return Objects.equals(backgroundColor, homeTabMenuConfigBean.backgroundColor) &&
                Objects.equals(titleColor, homeTabMenuConfigBean.titleColor) &&
                Objects.equals(titleSelectedColor, homeTabMenuConfigBean.titleSelectedColor) &&
                Objects.equals(iconColor, homeTabMenuConfigBean.iconColor) &&
                Objects.equals(iconSelectedColor, homeTabMenuConfigBean.iconSelectedColor) &&
                Objects.equals(shadowColor, homeTabMenuConfigBean.shadowColor) &&
                Objects.equals(shadowImage, homeTabMenuConfigBean.shadowImage) &&
                this.translucent == homeTabMenuConfigBean.translucent &&
                Objects.equals(titleFontSize, homeTabMenuConfigBean.titleFontSize);
    }

    @Override
    public int hashCode() {
        // Hashes the same nine fields that equals compares, so equal objects get equal hash codes.
        // Both methods must be updated together.
        return Objects.hash(backgroundColor, titleColor, titleSelectedColor, iconColor, iconSelectedColor, shadowColor, shadowImage, translucent, titleFontSize);
    }

    public HomeTabMenuConfigBean() {
    }


    public HomeTabMenuConfigBean(Parcel in) {
        backgroundColor = in.readString();
        titleColor = in.readString();
        titleSelectedColor = in.readString();
        iconColor = in.readString();
        iconSelectedColor = in.readString();
        shadowColor = in.readString();
        shadowImage = in.readString();
        translucent = in.readInt();
        // readValue is used here instead of readFloat because writeValue records a type tag, which
        // lets a null font size survive the round trip.
        titleFontSize = (Float) in.readValue(Float.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(backgroundColor);
        dest.writeString(titleColor);
        dest.writeString(titleSelectedColor);
        dest.writeString(iconColor);
        dest.writeString(iconSelectedColor);
        dest.writeString(shadowColor);
        dest.writeString(shadowImage);
        dest.writeInt(translucent);
        // Pairs with readValue in both readers. The seven strings, the int and this value must
        // stay in this order, or every read after the first mismatch gets the wrong data.
        dest.writeValue(titleFontSize);
    }


    /**
     * Refills an existing instance from a Parcel with the same steps as the Parcel constructor,
     * overwriting every field. Its read order must keep matching writeToParcel.
     */
    public void readFromParcel(Parcel in) {
        backgroundColor = in.readString();
        titleColor = in.readString();
        titleSelectedColor = in.readString();
        iconColor = in.readString();
        iconSelectedColor = in.readString();
        shadowColor = in.readString();
        shadowImage = in.readString();
        translucent = in.readInt();
        titleFontSize = (Float) in.readValue(Float.class.getClassLoader());
    }

    public static final Creator<HomeTabMenuConfigBean> CREATOR = new Creator<HomeTabMenuConfigBean>() {

        @Override
        public HomeTabMenuConfigBean createFromParcel(Parcel source) {
            // Builds a new object through the Parcel constructor rather than calling
            // readFromParcel on an existing one.
            return new HomeTabMenuConfigBean(source);
        }

        @Override
        public HomeTabMenuConfigBean[] newArray(int size) {
            return new HomeTabMenuConfigBean[size];
        }
    };
}

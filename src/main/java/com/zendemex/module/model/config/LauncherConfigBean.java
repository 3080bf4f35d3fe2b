/*
 * Holds the settings for a launch screen: an image with optional size or a launch animation link,
 * a link to open, colors, a status bar style, a skip button with text, colors, corner position and
 * offsets, a countdown, and a start and end time. Values enter through setters or the Parcel
 * constructor and leave through getters or writeToParcel. The Parcel constructor must read fields
 * back in exactly the order writeToParcel writes them. equals and hashCode cover all sixteen
 * fields, so two beans with identical settings compare equal and hash alike in sets or maps.
 */
package com.zendemex.module.model.config;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * Parcelable so a bean can travel inside an Intent or Bundle between Android components.
 */
public class LauncherConfigBean implements Parcelable {

    /**
     * Boxed rather than int so that an absent width stays null and is kept apart from 0; equals,
     * hashCode and the parcel code all handle the null case.
     */
    private Integer         imageWidth;
    /**
     * Nullable like the width; in the parcel a presence byte goes before it.
     */
    private Integer         imageHeight;
    /**
     * Passed through the parcel with writeString and readString, so a null value survives the
     * round trip.
     */
    private String          image;
    /**
     * 启动动画链接
     */
    private String          lottie;
    // 跳转地址
    private String          url;
    // 背景颜色
    private String          backgroundColor;
    // 跳过按钮文案颜色
    private String          skippedBtnTitleColor;
    // 状态栏样式
    private String          statusBarStyle;
    // 跳过按钮文案
    private String          skippedBtnTitle;
    // 跳过按钮背景颜色
    private String          skippedBtnBackgroundColor;
    // 跳过按钮的X坐标偏移
    private Float           skippedBtnXOffset;
    // 跳过按钮的Y坐标偏移
    private Float           skippedBtnYOffset;
    // 跳过按钮位置，取值见 Position
    private int             skippedBtnPosition;
    // 倒计时时间
    private int             countdown;

    // 开屏页结束时间
    private long            endDate;

    // 开屏页开始时间
    private long            startDate;

    /**
     * Compares the four primitive fields with == first, then the twelve reference fields with
     * Objects.equals, under which two nulls count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An instanceof check rather than a class check, so a subclass instance can equal a plain
        // bean; it also makes a null argument return false.
        if(!(o instanceof LauncherConfigBean)) return false;
        LauncherConfigBean that = (LauncherConfigBean) o;
        return skippedBtnPosition == that.skippedBtnPosition &&
                countdown == that.countdown &&
                endDate == that.endDate &&
                startDate == that.startDate &&
                Objects.equals(imageWidth, that.imageWidth) &&
                Objects.equals(imageHeight, that.imageHeight) &&
                Objects.equals(image, that.image) &&
                Objects.equals(lottie, that.lottie) &&
                Objects.equals(url, that.url) &&
                Objects.equals(backgroundColor, that.backgroundColor) &&
                Objects.equals(skippedBtnTitleColor, that.skippedBtnTitleColor) &&
                Objects.equals(statusBarStyle, that.statusBarStyle) &&
                Objects.equals(skippedBtnTitle, that.skippedBtnTitle) &&
                Objects.equals(skippedBtnBackgroundColor, that.skippedBtnBackgroundColor) &&
                Objects.equals(skippedBtnXOffset, that.skippedBtnXOffset) &&
                Objects.equals(skippedBtnYOffset, that.skippedBtnYOffset);
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public int getCountdown() {
        return countdown;
    }

    public long getEndDate() {
        return endDate;
    }

    public String getImage() {
        return image;
    }

    // 图片高度
    public Integer getImageHeight() {
        // Returns null when no height was set or parcelled, so callers must not unbox it blindly.
        return imageHeight;
    }

    // 图片宽度
    public Integer getImageWidth() {
        return imageWidth;
    }

    public String getLottie() {
        return lottie;
    }

    public String getSkippedBtnBackgroundColor() {
        return skippedBtnBackgroundColor;
    }

    /**
     * A new bean returns 0 here, which is the value of Position.START_TOP.
     */
    public int getSkippedBtnPosition() {
        return skippedBtnPosition;
    }

    public String getSkippedBtnTitle() {
        return skippedBtnTitle;
    }

    public String getSkippedBtnTitleColor() {
        return skippedBtnTitleColor;
    }

    /**
     * Null when no X offset was given, which is distinct from an offset of 0.0f.
     */
    public Float getSkippedBtnXOffset() {
        return skippedBtnXOffset;
    }

    public Float getSkippedBtnYOffset() {
        return skippedBtnYOffset;
    }

    public long getStartDate() {
        return startDate;
    }

    public String getStatusBarStyle() {
        return statusBarStyle;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Hashes the same fields that equals compares, so equal beans get equal hashes; the primitive
     * fields are autoboxed for Objects.hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(imageWidth, imageHeight, image, lottie, url, backgroundColor, skippedBtnTitleColor, statusBarStyle, skippedBtnTitle, skippedBtnBackgroundColor, skippedBtnXOffset, skippedBtnYOffset, skippedBtnPosition, countdown, endDate, startDate);
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setCountdown(int countdown) {
        this.countdown = countdown;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setImageHeight(Integer imageHeight) {
        this.imageHeight = imageHeight;
    }

    public void setImageWidth(Integer imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setLottie(String lottie) {
        this.lottie = lottie;
    }

    public void setSkippedBtnBackgroundColor(String skippedBtnBackgroundColor) {
        this.skippedBtnBackgroundColor = skippedBtnBackgroundColor;
    }

    /**
     * Accepts any int; nothing checks it against the Position values.
     */
    public void setSkippedBtnPosition(int skippedBtnPosition) {
        this.skippedBtnPosition = skippedBtnPosition;
    }

    public void setSkippedBtnTitle(String skippedBtnTitle) {
        this.skippedBtnTitle = skippedBtnTitle;
    }

    public void setSkippedBtnTitleColor(String skippedBtnTitleColor) {
        this.skippedBtnTitleColor = skippedBtnTitleColor;
    }

    public void setSkippedBtnXOffset(Float skippedBtnXOffset) {
        this.skippedBtnXOffset = skippedBtnXOffset;
    }

    public void setSkippedBtnYOffset(Float skippedBtnYOffset) {
        this.skippedBtnYOffset = skippedBtnYOffset;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public void setStatusBarStyle(String statusBarStyle) {
        this.statusBarStyle = statusBarStyle;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Lists every field except the two skip button offsets; string fields are wrapped in quotes,
     * so a null one prints as 'null'.
     */
    @Override
    public String toString() {
        return "LauncherConfigBean{" +
                "imageWidth=" + imageWidth +
                ", imageHeight=" + imageHeight +
                ", image='" + image + '\'' +
                ", lottie='" + lottie + '\'' +
                ", url='" + url + '\'' +
                ", backgroundColor='" + backgroundColor + '\'' +
                ", skippedBtnTitleColor='" + skippedBtnTitleColor + '\'' +
                ", statusBarStyle='" + statusBarStyle + '\'' +
                ", skippedBtnTitle='" + skippedBtnTitle + '\'' +
                ", skippedBtnBackgroundColor='" + skippedBtnBackgroundColor + '\'' +
                ", skippedBtnPosition=" + skippedBtnPosition +
                ", countdown=" + countdown +
                ", endDate=" + endDate +
                ", startDate=" + startDate +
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
     * The write order here is the wire format that the Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each nullable boxed field goes out as a marker byte, 0 for null or 1 followed by the
        // value; for example, imageWidth 750 writes 1 and then 750, while null writes only 0.
        if (imageWidth == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.imageWidth);
        }
        if (imageHeight == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.imageHeight);
        }
        // Strings are written without a marker since Parcel.writeString already accepts null.
        dest.writeString(this.image);
        dest.writeString(this.lottie);
        dest.writeString(this.url);
        dest.writeString(this.backgroundColor);
        dest.writeString(this.skippedBtnTitleColor);
        dest.writeString(this.statusBarStyle);
        dest.writeString(this.skippedBtnTitle);
        dest.writeString(this.skippedBtnBackgroundColor);
        if (skippedBtnXOffset == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeFloat(this.skippedBtnXOffset);
        }
        if (skippedBtnYOffset == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeFloat(this.skippedBtnYOffset);
        }
        // The primitive fields come last with no marker, because they cannot be null.
        dest.writeInt(this.skippedBtnPosition);
        dest.writeInt(this.countdown);
        dest.writeLong(this.endDate);
        dest.writeLong(this.startDate);
    }

    /**
     * Leaves every reference field null and every primitive at 0, including startDate, endDate and
     * countdown.
     */
    public LauncherConfigBean() {
    }

    /**
     * Reads in the order writeToParcel wrote; adding, removing or reordering a field on one side
     * only shifts every later read and yields wrong values.
     */
    public LauncherConfigBean(Parcel in) {
        // A 0 marker means the writer had null and wrote no int, so nothing more is read for this
        // field.
        if (in.readByte() == 0) {
            this.imageWidth = null;
        } else {
            this.imageWidth = in.readInt();
        }
        if (in.readByte() == 0) {
            this.imageHeight = null;
        } else {
            this.imageHeight = in.readInt();
        }
        this.image = in.readString();
        this.lottie = in.readString();
        this.url = in.readString();
        this.backgroundColor = in.readString();
        this.skippedBtnTitleColor = in.readString();
        this.statusBarStyle = in.readString();
        this.skippedBtnTitle = in.readString();
        this.skippedBtnBackgroundColor = in.readString();
        if (in.readByte() == 0) {
            this.skippedBtnXOffset = null;
        } else {
            this.skippedBtnXOffset = in.readFloat();
        }
        if (in.readByte() == 0) {
            this.skippedBtnYOffset = null;
        } else {
            this.skippedBtnYOffset = in.readFloat();
        }
        this.skippedBtnPosition = in.readInt();
        this.countdown = in.readInt();
        this.endDate = in.readLong();
        this.startDate = in.readLong();
    }

    /**
     * Android finds this static field by name to rebuild beans from a Parcel; it delegates to the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<LauncherConfigBean> CREATOR = new Parcelable.Creator<LauncherConfigBean>() {
        @Override
        public LauncherConfigBean createFromParcel(Parcel source) {
            return new LauncherConfigBean(source);
        }

        @Override
        public LauncherConfigBean[] newArray(int size) {
            // Returns an array of nulls of the requested size, used when a Parcel holds an array
            // of beans.
            return new LauncherConfigBean[size];
        }
    };

    /**
     * 跳过按钮的位置
     */
    public interface Position {
        /**
         * Corner values for skippedBtnPosition; START_TOP is 0, the field's default.
         */
        int START_TOP = 0;
        int END_TOP = 1;
        int END_BOTTOM = 2;
        int STAT_BOTTOM = 3;
    }
}

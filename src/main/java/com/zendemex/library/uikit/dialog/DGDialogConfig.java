/*
 * Holds an immutable snapshot of dialog settings copied from a DGDialogFragment.Builder, and can
 * be written to and read back from a Parcel. The builder constructor copies each setting and
 * merges the builder's button list with its negative and positive buttons into a single array. The
 * Parcel constructor reads the fields back in exactly the order writeToParcel writes them. Button
 * is a nested Parcelable for each dialog button, and Style lists the values stored in style.
 */
package com.zendemex.library.uikit.dialog;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.ColorInt;
import androidx.annotation.IntDef;
import androidx.annotation.IntRange;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * 弹窗配置类
 */
@Keep
public class DGDialogConfig implements Parcelable {
    /**
     * 标题图标
     */
    public final String icon;

    /**
     * 标题图标
     */
    public final int iconRes;

    /**
     * 图标宽
     */
    public final int iconWidth;

    /**
     * 图标高
     */
    public final int iconHeight;

    /**
     * 弹窗标题。
     */
    public final String title;

    /**
     * 弹窗内容。
     */
    public final String content;

    /**
     * 弹窗圆角大小
     */
    public final int cornerRadius;

    /**
     * 弹窗宽
     */
    public final int width;

    /**
     * 弹窗高
     */
    public final int height;

    /**
     * 弹窗最大高
     */
    public final int maxHeight;

    /**
     * 弹窗最大宽
     */
    public final int maxWidth;

    /**
     * 内容区域top偏移
     */
    public final int contentTopOffset;

    /**
     * 标题区域 padding-left
     */
    public final int headerPaddingLeft;

    /**
     * 标题区域 padding-right
     */
    public final int headerPaddingRight;

    /**
     * 标题区域 padding-top
     */
    public final int headerPaddingTop;

    /**
     * 标题区域 padding-bottom
     */
    public final int headerPaddingBottom;

    /**
     * 标题区域与内容间隙
     */
    public final int titleContentSpacing;

    /**
     * icon与文字间隙
     */
    public final int iconTextSpacing;

    /**
     * 背景色
     */
    public final String backgroundColor;

    /**
     * 遮罩层色
     */
    public final String maskColor;

    /**
     * 标题字体色
     */
    public final String titleColor;

    /**
     * 内容字体色
     */
    public final String contentColor;

    /**
     * 分隔线色
     */
    public final String separatorColor;

    /**
     * 遮罩层是否可点击。
     */
    public final boolean maskClosable;

    /**
     * Z轴，层级
     */
    public final int zIndex;

    /**
     * 按钮行高度
     */
    public final int buttonHeight;

    /**
     * 点击按钮后是否自动销毁弹窗
     */
    public final boolean autoDismiss;

    /**
     * 按钮数组
     */
    public final Button[] buttons;

    /**
     * 标签图标
     */
    public final int labelIconRes;

    /**
     * 横幅图片地址
     */
    public final String bannerImage;

    /**
     * 样式
     */
    public final int style;


    /**
     * Source-retention annotation, so the allowed values are checked only by lint; any int can
     * still be stored in style and parcelled.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({Style.NORMAL, Style.BANNER})
    @IntRange(from = 0, to = 1)
    public @interface Style {

        /**
         * 普通样式
         */
        int NORMAL = 0;

        /**
         * 横幅样式
         */
        int BANNER = 1;

    }

    /**
     * Copies each setting field by field and keeps no reference to the builder, but the Button
     * objects themselves are shared with it, not copied.
     */
    public DGDialogConfig(DGDialogFragment.Builder builder) {
        this.icon = builder.icon;
        this.iconRes = builder.iconRes;
        this.iconWidth = builder.iconWidth;
        this.iconHeight = builder.iconHeight;
        this.title = builder.title;
        this.content = builder.content;
        this.cornerRadius = builder.cornerRadius;
        this.width = builder.width;
        this.height = builder.height;
        this.maxWidth = builder.maxWidth;
        this.maxHeight = builder.maxHeight;
        this.contentTopOffset = builder.contentTopOffset;
        this.headerPaddingLeft = builder.headerPaddingLeft;
        this.headerPaddingRight = builder.headerPaddingRight;
        this.headerPaddingTop = builder.headerPaddingTop;
        this.headerPaddingBottom = builder.headerPaddingBottom;
        this.titleContentSpacing = builder.titleContentSpacing;
        this.iconTextSpacing = builder.iconTextSpacing;
        this.backgroundColor = builder.backgroundColor;
        this.maskColor = builder.maskColor;
        this.titleColor = builder.titleColor;
        this.contentColor = builder.contentColor;
        this.separatorColor = builder.separatorColor;
        this.maskClosable = builder.maskClosable;
        this.zIndex = builder.zIndex;
        this.buttonHeight = builder.buttonHeight;

        // This adds to a copy of the builder's list, so building twice from one builder does not
        // add the negative and positive buttons again.
        List<Button> buttons = new ArrayList<>();
        // A null builder list simply adds no extra buttons.
        if (builder.buttons != null) {
            buttons.addAll(builder.buttons);
        }
        if (builder.negativeButton != null) {
            buttons.add(builder.negativeButton);
        }
        if (builder.positiveButton != null) {
            buttons.add(builder.positiveButton);
        }
        // For example, a builder list [A, B] with negative N and positive P gives [A, B, N, P]. A
        // positive P alone gives [P], and nothing set gives an empty array rather than null.
        this.buttons = buttons.toArray(new Button[0]);

        this.autoDismiss = builder.autoDismiss;
        this.labelIconRes = builder.labelIconRes;
        this.bannerImage = builder.bannerImage;
        this.style = builder.style;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so this reports 0.
        return 0;
    }

    /**
     * The field order here is the wire format. The Parcel constructor must read the same types in
     * the same order, so a new field has to go at the same position in both, or every later value
     * is read misaligned.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.icon);
        dest.writeInt(this.iconRes);
        dest.writeInt(this.iconWidth);
        dest.writeInt(this.iconHeight);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeInt(this.cornerRadius);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        // maxHeight is written before maxWidth, the reverse of the builder constructor, and the
        // Parcel constructor reads them in this same order.
        dest.writeInt(this.maxHeight);
        dest.writeInt(this.maxWidth);
        dest.writeInt(this.contentTopOffset);
        dest.writeInt(this.headerPaddingLeft);
        dest.writeInt(this.headerPaddingRight);
        dest.writeInt(this.headerPaddingTop);
        dest.writeInt(this.headerPaddingBottom);
        dest.writeInt(this.titleContentSpacing);
        dest.writeInt(this.iconTextSpacing);
        dest.writeString(this.backgroundColor);
        dest.writeString(this.maskColor);
        dest.writeString(this.titleColor);
        dest.writeString(this.contentColor);
        dest.writeString(this.separatorColor);
        // Each boolean is written as one byte, 1 for true and 0 for false; the reader treats any
        // non-zero byte as true.
        dest.writeByte(this.maskClosable ? (byte) 1 : (byte) 0);
        dest.writeInt(this.zIndex);
        dest.writeInt(this.buttonHeight);
        dest.writeByte(this.autoDismiss ? (byte) 1 : (byte) 0);
        // writeTypedArray writes the length and then each Button through its own writeToParcel, so
        // createTypedArray with Button.CREATOR restores them in the same order.
        dest.writeTypedArray(this.buttons, flags);
        dest.writeInt(this.labelIconRes);
        dest.writeString(this.bannerImage);
        dest.writeInt(this.style);
    }

    /**
     * Mirrors writeToParcel: each read takes the next value of the matching type.
     */
    public DGDialogConfig(Parcel in) {
        this.icon = in.readString();
        this.iconRes = in.readInt();
        this.iconWidth = in.readInt();
        this.iconHeight = in.readInt();
        this.title = in.readString();
        this.content = in.readString();
        this.cornerRadius = in.readInt();
        this.width = in.readInt();
        this.height = in.readInt();
        this.maxHeight = in.readInt();
        this.maxWidth = in.readInt();
        this.contentTopOffset = in.readInt();
        this.headerPaddingLeft = in.readInt();
        this.headerPaddingRight = in.readInt();
        this.headerPaddingTop = in.readInt();
        this.headerPaddingBottom = in.readInt();
        this.titleContentSpacing = in.readInt();
        this.iconTextSpacing = in.readInt();
        this.backgroundColor = in.readString();
        this.maskColor = in.readString();
        this.titleColor = in.readString();
        this.contentColor = in.readString();
        this.separatorColor = in.readString();
        this.maskClosable = in.readByte() != 0;
        this.zIndex = in.readInt();
        this.buttonHeight = in.readInt();
        this.autoDismiss = in.readByte() != 0;
        // The buttons come back as new objects, so object identity does not survive a Parcel round
        // trip.
        this.buttons = in.createTypedArray(Button.CREATOR);
        this.labelIconRes = in.readInt();
        this.bannerImage = in.readString();
        this.style = in.readInt();
    }

    /**
     * Android uses this to rebuild a config from a Parcel; newArray only allocates the array.
     */
    public static final Creator<DGDialogConfig> CREATOR = new Creator<DGDialogConfig>() {
        @Override
        public DGDialogConfig createFromParcel(Parcel source) {
            return new DGDialogConfig(source);
        }

        @Override
        public DGDialogConfig[] newArray(int size) {
            return new DGDialogConfig[size];
        }
    };

    /**
     * One dialog button. The text color can be given as a string (color), as a packed int
     * (colorInt), or as both through the full constructor.
     */
    @Keep
    public static class Button implements Parcelable {

        /**
         * 按钮Id
         */
        @NonNull
        public final String id;

        /**
         * 按钮显示文案
         */
        @NonNull
        public final String text;

        /**
         * 按钮文案颜色
         */
        public final String color;

        /**
         * 按钮文案颜色
         */
        public final int colorInt;

        /**
         * 按钮背景色
         */
        public final String bgColor;

        /**
         * 按钮点击态背景色
         */
        public final String highlightBgColor;

        /**
         * Sets only the text color string; both background colors stay null and colorInt is 0.
         */
        public Button(@NonNull String id, @NonNull String text, @Nullable String color) {
            this(id, text, color, null, null, 0);
        }

        /**
         * Sets only the int color; every String color field stays null.
         */
        public Button(@NonNull String id, @NonNull String text, @ColorInt int colorInt) {
            this(id, text, null, null, null, colorInt);
        }

        public Button(@NonNull String id, @NonNull String text, @Nullable String color, @Nullable String bgColor, @Nullable String highlightBgColor, int colorInt) {
            this.id = id;
            this.text = text;
            this.color = color;
            this.bgColor = bgColor;
            this.highlightBgColor = highlightBgColor;
            this.colorInt = colorInt;
        }

        /**
         * Reads in writeToParcel's order, where colorInt sits between color and bgColor, unlike
         * the order the fields are declared in.
         */
        public Button(Parcel in) {
            this.id = in.readString();
            this.text = in.readString();
            this.color = in.readString();
            this.colorInt = in.readInt();
            this.bgColor = in.readString();
            this.highlightBgColor = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.text);
            dest.writeString(this.color);
            dest.writeInt(this.colorInt);
            dest.writeString(this.bgColor);
            dest.writeString(this.highlightBgColor);
        }

        /**
         * Used by createTypedArray in DGDialogConfig to rebuild each button.
         */
        public static final Creator<Button> CREATOR = new Creator<Button>() {
            @Override
            public Button createFromParcel(Parcel source) {
                return new Button(source);
            }

            @Override
            public Button[] newArray(int size) {
                return new Button[size];
            }
        };
    }
}

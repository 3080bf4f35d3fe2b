package com.zendemex.library.uikit.tabbar;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 菜单项实体类
 */
public class DGTabBarMenuItemData implements Parcelable {

    /**
     * Menu item settings, parcelled in a fixed field order.
     */
    public static final int DEFAULT_COLOR_NORMAL = Color.GRAY;
    public static final int DEFAULT_COLOR_SELECTED = Color.BLACK;
    public static final String MODE_ORIGINAL = "original";
    public static final Parcelable.Creator<DGTabBarMenuItemData> CREATOR = new Parcelable.Creator<DGTabBarMenuItemData>() {
        @Override
        public DGTabBarMenuItemData createFromParcel(Parcel source) {
            return new DGTabBarMenuItemData(source);
        }

        @Override
        public DGTabBarMenuItemData[] newArray(int size) {
            return new DGTabBarMenuItemData[size];
        }
    };

    private @Action
    String action;  //菜单项点击的动作类型
    private String animationFromUrl;
    private String icon;    //正常状态图标
    private int iconColor = DEFAULT_COLOR_NORMAL;
    private float iconHeight;   //图标的高度尺寸
    private int iconSelectedColor = DEFAULT_COLOR_SELECTED;
    private float iconWidth;    //图标的宽度尺寸
    private boolean isChecked;  //用于判断菜单状态
    private int itemPosition;
    private String renderingMode = MODE_ORIGINAL;
    private String selectedIcon;    //选中状态图标
    private String tag; //标识符
    private int tipDotColor;
    private String tipText;
    private int tipTextBGColor; //提示文本的背景颜色
    private int tipTextColor;   //提示文本颜色
    private String title;   //菜单项标题
    private int titleColor = DEFAULT_COLOR_NORMAL;
    private float titleFontSize; //标题字体大小
    private int titleSelectedColor = DEFAULT_COLOR_SELECTED;
    private boolean showTipDot;
    private boolean showTipText;
    /**
     * Integer.MIN_VALUE stored as a float serves as the unset marker; any replacement marker must
     * be a value no caller would set.
     */
    private float titleSpacing = Integer.MIN_VALUE;
    /**
     * Float.MIN_VALUE is the smallest positive float, not a negative one, so comparisons against
     * this default must use equality.
     */
    private float topLineOffset = Float.MIN_VALUE;

    public DGTabBarMenuItemData() {
    }

    /**
     * Instantiates a new Menu item data.
     *
     * @param in the in
     */
    public DGTabBarMenuItemData(Parcel in) {
        // The read order must match writeToParcel field for field; any mismatch shifts every value
        // that follows.
        animationFromUrl = in.readString();
        title = in.readString();
        icon = in.readString();
        selectedIcon = in.readString();
        renderingMode = in.readString();
        tag = in.readString();
        iconWidth = in.readFloat();
        iconHeight = in.readFloat();
        iconColor = in.readInt();
        iconSelectedColor = in.readInt();
        topLineOffset = in.readFloat();
        titleColor = in.readInt();
        titleSelectedColor = in.readInt();
        titleSpacing = in.readFloat();
        titleFontSize = in.readFloat();
        action = in.readString();
        itemPosition = in.readInt();
        // Booleans travel as bytes, and any nonzero byte reads back as true.
        isChecked = in.readByte() != 0;
        tipDotColor = in.readInt();
        showTipDot = in.readByte() != 0;
        tipText = in.readString();
        tipTextColor = in.readInt();
        tipTextBGColor = in.readInt();
        showTipText = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Gets action.
     *
     * @return the action
     */
    public String getAction() {
        return action;
    }

    /**
     * Sets action.
     *
     * @param action the action
     */
    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Gets animation from url.
     *
     * @return the animation from url
     */
    public String getAnimationFromUrl() {
        return animationFromUrl;
    }

    /**
     * Sets animation from url.
     *
     * @param animationFromUrl the animation from url
     */
    public void setAnimationFromUrl(String animationFromUrl) {
        this.animationFromUrl = animationFromUrl;
    }

    /**
     * Gets icon.
     *
     * @return the icon
     */
    public String getIcon() {
        return icon;
    }

    /**
     * Sets icon.
     *
     * @param icon the icon
     */
    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Gets icon color.
     *
     * @return the icon color
     */
    public int getIconColor() {
        return iconColor;
    }

    /**
     * Sets icon color.
     *
     * @param iconColor the icon color
     */
    public void setIconColor(int iconColor) {
        this.iconColor = iconColor;
    }

    /**
     * Gets icon height.
     *
     * @return the icon height
     */
    public float getIconHeight() {
        return iconHeight;
    }

    /**
     * Sets icon height.
     *
     * @param iconHeight the icon height
     */
    public void setIconHeight(float iconHeight) {
        this.iconHeight = iconHeight;
    }

    /**
     * Gets icon selected color.
     *
     * @return the icon selected color
     */
    public int getIconSelectedColor() {
        return iconSelectedColor;
    }

    /**
     * Sets icon selected color.
     *
     * @param iconSelectedColor the icon selected color
     */
    public void setIconSelectedColor(int iconSelectedColor) {
        this.iconSelectedColor = iconSelectedColor;
    }

    /**
     * Gets icon width.
     *
     * @return the icon width
     */
    public float getIconWidth() {
        return iconWidth;
    }

    /**
     * Sets icon width.
     *
     * @param iconWidth the icon width
     */
    public void setIconWidth(float iconWidth) {
        this.iconWidth = iconWidth;
    }

    /**
     * Is checked boolean.
     *
     * @return the boolean
     */
    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Sets checked.
     *
     * @param checked the checked
     */
    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    /**
     * Gets item position.
     *
     * @return the item position
     */
    public int getItemPosition() {
        return itemPosition;
    }

    /**
     * Sets item position.
     *
     * @param itemPosition the item position
     */
    public void setItemPosition(int itemPosition) {
        this.itemPosition = itemPosition;
    }

    /**
     * Gets rendering mode.
     *
     * @return the rendering mode
     */
    public String getRenderingMode() {
        return renderingMode;
    }

    /**
     * Sets rendering mode.
     *
     * @param renderingMode the rendering mode
     */
    public void setRenderingMode(String renderingMode) {
        this.renderingMode = renderingMode;
    }

    /**
     * Gets selected icon.
     *
     * @return the selected icon
     */
    public String getSelectedIcon() {
        return selectedIcon;
    }

    /**
     * Sets selected icon.
     *
     * @param selectedIcon the selected icon
     */
    public void setSelectedIcon(String selectedIcon) {
        this.selectedIcon = selectedIcon;
    }

    /**
     * Gets tag.
     *
     * @return the tag
     */
    public String getTag() {
        return tag;
    }

    /**
     * Sets tag.
     *
     * @param tag the tag
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Gets tip dot color.
     *
     * @return the tip dot color
     */
    public int getTipDotColor() {
        return tipDotColor;
    }

    /**
     * Sets tip dot color.
     *
     * @param tipDotColor the tip dot color
     */
    public void setTipDotColor(int tipDotColor) {
        this.tipDotColor = tipDotColor;
    }

    /**
     * Gets tip text.
     *
     * @return the tip text
     */
    public String getTipText() {
        return tipText;
    }

    /**
     * Sets tip text.
     *
     * @param tipText the tip text
     */
    public void setTipText(String tipText) {
        this.tipText = tipText;
    }

    /**
     * Gets tip text bg color.
     *
     * @return the tip text bg color
     */
    public int getTipTextBGColor() {
        return tipTextBGColor;
    }

    /**
     * Sets tip text bg color.
     *
     * @param tipTextBGColor the tip text bg color
     */
    public void setTipTextBGColor(int tipTextBGColor) {
        this.tipTextBGColor = tipTextBGColor;
    }

    /**
     * Gets tip text color.
     *
     * @return the tip text color
     */
    public int getTipTextColor() {
        return tipTextColor;
    }

    /**
     * Sets tip text color.
     *
     * @param tipTextColor the tip text color
     */
    public void setTipTextColor(int tipTextColor) {
        this.tipTextColor = tipTextColor;
    }

    /**
     * Gets title.
     *
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets title.
     *
     * @param title the title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Gets title color.
     *
     * @return the title color
     */
    public int getTitleColor() {
        return titleColor;
    }

    /**
     * Sets title color.
     *
     * @param titleColor the title color
     */
    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    /**
     * Gets title font size.
     *
     * @return the title font size
     */
    public float getTitleFontSize() {
        return titleFontSize;
    }

    /**
     * Sets title font size.
     *
     * @param titleFontSize the title font size
     */
    public void setTitleFontSize(float titleFontSize) {
        this.titleFontSize = titleFontSize;
    }

    /**
     * Gets title selected color.
     *
     * @return the title selected color
     */
    public int getTitleSelectedColor() {
        return titleSelectedColor;
    }

    /**
     * Sets title selected color.
     *
     * @param titleSelectedColor the title selected color
     */
    public void setTitleSelectedColor(int titleSelectedColor) {
        this.titleSelectedColor = titleSelectedColor;
    }

    /**
     * Is show tip dot boolean.
     *
     * @return the boolean
     */
    public boolean isShowTipDot() {
        return showTipDot;
    }

    /**
     * Sets show tip dot.
     *
     * @param showTipDot the show tip dot
     */
    public void setShowTipDot(boolean showTipDot) {
        this.showTipDot = showTipDot;
    }

    /**
     * Is show tip text boolean.
     *
     * @return the boolean
     */
    public boolean isShowTipText() {
        return showTipText;
    }

    /**
     * Sets show tip text.
     *
     * @param showTipText the show tip text
     */
    public void setShowTipText(boolean showTipText) {
        this.showTipText = showTipText;
    }

    /**
     * Gets title spacing.
     *
     * @return the title spacing
     */
    public float getTitleSpacing() {
        return titleSpacing;
    }

    /**
     * Sets title spacing.
     *
     * @param titleSpacing the title spacing
     */
    public void setTitleSpacing(float titleSpacing) {
        this.titleSpacing = titleSpacing;
    }

    /**
     * Gets top line offset.
     *
     * @return the top line offset
     */
    public float getTopLineOffset() {
        return topLineOffset;
    }

    /**
     * Sets top line offset.
     *
     * @param topLineOffset the top line offset
     */
    public void setTopLineOffset(float topLineOffset) {
        this.topLineOffset = topLineOffset;
    }

    /**
     * Is action hold boolean.
     *
     * @return the boolean
     */
    public boolean isActionHold() {
        // An empty or null action counts as HOLD, so only PUSH or PRESENT needs to be set
        // explicitly.
        return TextUtils.isEmpty(action)
                || TextUtils.equals(Action.HOLD, action);
    }

    /**
     * Is original mode boolean.
     *
     * @return the boolean
     */
    public boolean isOriginalMode() {
        // An empty or null mode is treated as original, matching the field default.
        return TextUtils.isEmpty(renderingMode)
                || TextUtils.equals(MODE_ORIGINAL, renderingMode);
    }

    /**
     * Reads the fields from a parcel in the order they are written.
     *
     * @param source the source
     */
    public void readFromParcel(Parcel source) {
        // Has the same order as the Parcel constructor and writeToParcel; all three must change
        // together.
        animationFromUrl = source.readString();
        title = source.readString();
        icon = source.readString();
        selectedIcon = source.readString();
        renderingMode = source.readString();
        tag = source.readString();
        iconWidth = source.readFloat();
        iconHeight = source.readFloat();
        iconColor = source.readInt();
        iconSelectedColor = source.readInt();
        topLineOffset = source.readFloat();
        titleColor = source.readInt();
        titleSelectedColor = source.readInt();
        titleSpacing = source.readFloat();
        titleFontSize = source.readFloat();
        action = source.readString();
        itemPosition = source.readInt();
        isChecked = source.readByte() != 0;
        tipDotColor = source.readInt();
        showTipDot = source.readByte() != 0;
        tipText = source.readString();
        tipTextColor = source.readInt();
        tipTextBGColor = source.readInt();
        showTipText = source.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(animationFromUrl);
        dest.writeString(title);
        dest.writeString(icon);
        dest.writeString(selectedIcon);
        dest.writeString(renderingMode);
        dest.writeString(tag);
        dest.writeFloat(iconWidth);
        dest.writeFloat(iconHeight);
        dest.writeInt(iconColor);
        dest.writeInt(iconSelectedColor);
        dest.writeFloat(topLineOffset);
        dest.writeInt(titleColor);
        dest.writeInt(titleSelectedColor);
        dest.writeFloat(titleSpacing);
        dest.writeFloat(titleFontSize);
        dest.writeString(action);
        dest.writeInt(itemPosition);
        dest.writeByte(isChecked ? (byte) 1 : (byte) 0);
        dest.writeInt(tipDotColor);
        dest.writeByte(showTipDot ? (byte) 1 : (byte) 0);
        dest.writeString(tipText);
        dest.writeInt(tipTextColor);
        dest.writeInt(tipTextBGColor);
        dest.writeByte(showTipText ? (byte) 1 : (byte) 0);
    }

    /**
     * 菜单项点击的动作类型
     */
    public @interface Action {
        String HOLD = "hold";
        String PUSH = "push";
        String PRESENT = "present";
    }
}

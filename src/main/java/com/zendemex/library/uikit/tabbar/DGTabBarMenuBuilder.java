package com.zendemex.library.uikit.tabbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 主要用于构建菜单数据
 */
public class DGTabBarMenuBuilder {

    /**
     * Items in display order; each item's itemPosition is kept equal to its index by both addItem
     * overloads.
     */
    private final ArrayList<DGTabBarMenuItemData> mTempMenuItemList = new ArrayList<>();
    private int mMenuViewBackgroundColor;
    private Drawable mMenuViewBackgroundDrawable;
    private String mMenuViewBackgroundImage;
    private int mMenuViewHeight;
    private int mTopLineColor = Color.TRANSPARENT;
    private Drawable mTopLineDrawable;
    /**
     * Default is WRAP_CONTENT until an explicit height is set.
     */
    private int mTopLineHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private final int mMenuViewMaxCount;
    /**
     * Default item limit used by the no-argument constructor.
     */
    private static final int MENU_VIEW_MAX_COUNT = 5;
    private String mTopLineImage;

    /**
     * Instantiates a new Menu view builder.
     */
    public DGTabBarMenuBuilder() {
        this(MENU_VIEW_MAX_COUNT);
    }

    /**
     * Instantiates a new Menu view builder.
     *
     * @param menuViewMaxCount the menu view max count
     */
    public DGTabBarMenuBuilder(int menuViewMaxCount) {
        this.mMenuViewMaxCount = menuViewMaxCount;
    }

    /**
     * 添加菜单项
     *
     * @param menuItemDataArr the menu item data arr
     * @return the menu view builder
     */
    public DGTabBarMenuBuilder addItem(DGTabBarMenuItemData... menuItemDataArr) {
        // A null array or an already full list leaves the builder unchanged, so extra items are
        // dropped silently rather than rejected.
        if (null == menuItemDataArr || mTempMenuItemList.size() >= mMenuViewMaxCount) {
            return this;
        }
        // Items past the limit are ignored: with a limit of 5 and 3 items already added, passing 4
        // more adds only the first 2.
        for (DGTabBarMenuItemData menuItemData : menuItemDataArr) {
            // Position is taken before the add, so it matches the index the item will occupy.
            menuItemData.setItemPosition(mTempMenuItemList.size());
            mTempMenuItemList.add(menuItemData);
            if (mTempMenuItemList.size() == mMenuViewMaxCount) {
                break;
            }
        }
        return this;
    }

    /**
     * 添加菜单项
     *
     * @param position     the position
     * @param menuItemData the menu item data
     * @return the menu view builder
     */
    public DGTabBarMenuBuilder addItem(int position, DGTabBarMenuItemData menuItemData) {
        // When full, the insert is skipped even if position is valid; otherwise an out-of-range
        // position throws from ArrayList.add.
        if (mTempMenuItemList.size() >= mMenuViewMaxCount) {
            return this;
        }
        mTempMenuItemList.add(position, menuItemData);
        int size = mTempMenuItemList.size();
        // Inserting shifts later items, so every position is renumbered to keep itemPosition equal
        // to the list index.
        for (int i = 0; i < size; i++) {
            mTempMenuItemList.get(i).setItemPosition(i);
        }
        return this;
    }

    /**
     * 根据索引获取菜单项
     *
     * @param index the index
     * @return the menu item data
     */
    public DGTabBarMenuItemData getItem(int index) {
        // Throws IndexOutOfBoundsException for an invalid index, unlike remove(int), which returns
        // null.
        return mTempMenuItemList.get(index);
    }

    /**
     * Gets menu view background color.
     *
     * @return the menu view background color
     */
    public int getMenuViewBackgroundColor() {
        return mMenuViewBackgroundColor;
    }

    /**
     * Gets menu view background drawable.
     *
     * @return the menu view background drawable
     */
    public Drawable getMenuViewBackgroundDrawable() {
        return mMenuViewBackgroundDrawable;
    }

    /**
     * Gets menu view background image.
     *
     * @return the menu view background image
     */
    public String getMenuViewBackgroundImage() {
        return mMenuViewBackgroundImage;
    }

    /**
     * Gets menu view height.
     *
     * @return the menu view height
     */
    public int getMenuViewHeight() {
        return mMenuViewHeight;
    }

    /**
     * Gets menu view max count.
     *
     * @return the menu view max count
     */
    public int getMenuViewMaxCount() {
        return mMenuViewMaxCount;
    }

    /**
     * Gets temp menu item list.
     *
     * @return the temp menu item list
     */
    public ArrayList<DGTabBarMenuItemData> getTempMenuItemList() {
        // Returns the live list, so changes made through it skip the max-count limit and the
        // position renumbering.
        return mTempMenuItemList;
    }

    /**
     * Gets top line color.
     *
     * @return the top line color
     */
    public int getTopLineColor() {
        return mTopLineColor;
    }

    /**
     * Gets top line drawable.
     *
     * @return the top line drawable
     */
    public Drawable getTopLineDrawable() {
        return mTopLineDrawable;
    }

    /**
     * Gets top line height.
     *
     * @return the top line height
     */
    public int getTopLineHeight() {
        return mTopLineHeight;
    }

    /**
     * 构建当前的{@code DGTabBarMenuBuilder}并返回一个完整构造的{@code DGTabBarMenuView}
     *
     * @param context the context
     * @return the menu view
     */
    public DGTabBarMenuView build(Context context) {
        // The view reads its configuration from this builder during initialize, so every setting
        // must be applied before build is called.
        DGTabBarMenuView menuView = new DGTabBarMenuView(context);
        menuView.initialize(this);
        return menuView;
    }

    /**
     * Remove boolean.
     *
     * @param menuItemData the menu item data
     * @return the boolean
     */
    public boolean remove(DGTabBarMenuItemData menuItemData) {
        // Removal does not renumber the remaining items, so their itemPosition values can be left
        // with gaps.
        return mTempMenuItemList.remove(menuItemData);
    }


    /**
     * Remove menu item data.
     *
     * @param index the index
     * @return the menu item data
     */
    public DGTabBarMenuItemData remove(int index) {
        // Out-of-range indexes return null instead of throwing.
        if (index < 0 || index >= mTempMenuItemList.size()) {
            return null;
        }
        return mTempMenuItemList.remove(index);
    }

    /**
     * Remove all void.
     */
    public void removeAll() {
        mTempMenuItemList.clear();
    }

    /**
     * Sets menu view background color.
     *
     * @param menuViewBackgroundColor the menu view background color
     */
    public void setMenuViewBackgroundColor(int menuViewBackgroundColor) {
        this.mMenuViewBackgroundColor = menuViewBackgroundColor;
    }

    /**
     * Sets menu view background drawable.
     *
     * @param menuViewBackgroundDrawable the menu view background drawable
     * @return the menu view builder
     */
    public DGTabBarMenuBuilder setMenuViewBackgroundDrawable(Drawable menuViewBackgroundDrawable) {
        this.mMenuViewBackgroundDrawable = menuViewBackgroundDrawable;
        return this;
    }

    /**
     * Sets menu view background image.
     *
     * @param menuViewBackgroundImage the menu view background image
     */
    public void setMenuViewBackgroundImage(String menuViewBackgroundImage) {
        this.mMenuViewBackgroundImage = menuViewBackgroundImage;
    }

    /**
     * Sets menu view height.
     *
     * @param menuViewHeight the menu view height
     * @return the menu view builder
     */
    public DGTabBarMenuBuilder setMenuViewHeight(int menuViewHeight) {
        this.mMenuViewHeight = menuViewHeight;
        return this;
    }

    /**
     * Sets top line color.
     *
     * @param topLineColor the top line color
     */
    public void setTopLineColor(int topLineColor) {
        this.mTopLineColor = topLineColor;
    }

    /**
     * Sets top line drawable.
     *
     * @param topLineDrawable the top line drawable
     * @return the menu view builder
     */
    public DGTabBarMenuBuilder setTopLineDrawable(Drawable topLineDrawable) {
        this.mTopLineDrawable = topLineDrawable;
        return this;
    }

    /**
     * Sets top line height.
     *
     * @param topLineHeight the top line height
     * @return the menu view builder
     */
    public DGTabBarMenuBuilder setTopLineHeight(int topLineHeight) {
        this.mTopLineHeight = topLineHeight;
        return this;
    }

    /**
     * Size int.
     *
     * @return the int
     */
    public int size() {
        return mTempMenuItemList.size();
    }

    public String getTopLineImage() {
        return mTopLineImage;
    }
    public DGTabBarMenuBuilder setTopLineImage(String topLineImage) {
        mTopLineImage = topLineImage;
        return this;
    }
}

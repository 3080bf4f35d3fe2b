/*
 * Lays out a horizontal row of tab items over a background view and a top line, and keeps the item
 * data list, the selected index and the item views in step. setMenuData, or initialize through it,
 * copies the data, and buildMenuView recreates one equally weighted DGTabBarMenuItemView per
 * entry. setChecked changes the data flags and then calls updateMenuView. That method either
 * rebuilds everything when the counts differ or re-initializes just the old and new selected
 * items. Clicks are only forwarded to the listener. The data list and selected index survive
 * instance-state save and restore, but restoring does not rebuild the child views.
 */
package com.zendemex.library.uikit.tabbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zendemex.library.uikit.DGUIKit;
import com.zendemex.library.uikit.R;
import com.zendemex.library.uikit.base.DGLottieView;
import com.zendemex.library.uikit.utils.DGResource;

import java.util.ArrayList;
import java.util.List;

/**
 * TabBar 核心
 */
@SuppressWarnings("all")
public class DGTabBarMenuView extends RelativeLayout implements IDGTabMenuView {

    /**
     * Keys for the nested superclass state, the selected index and the item data list inside the
     * saved Bundle.
     */
    private final static String KEY_PARCELABLE_ORIGINAL = "key_parcelable_original";
    private final static String KEY_PARCELABLE_POSITION = "key_parcelable_position";
    private final static String KEY_PARCELABLE_MENU_DATA_LIST = "key_parcelable_menu_data_list";

    private final DGLottieView mLVTopLine;

    private final DGLottieView mLVMenuBackground;

    private final LinearLayout mLLMenuGroup;

    /**
     * Data for each item, index-aligned with the children of mLLMenuGroup; buildMenuView marks the
     * entry at mCurrentPosition as checked.
     */
    private ArrayList<DGTabBarMenuItemData> mMenuItemDataList;

    private OnMenuItemClickListener onMenuItemClickListener;

    /**
     * Index of the selected item; buildMenuView clamps it into range and updateMenuView recomputes
     * it from the checked flags.
     */
    private int mCurrentPosition;

    /**
     * Position read back from saved state, or -1 when none was saved or setMenuData has reset it.
     */
    private int mRestoredCurItem = -1;

    /**
     * Lower bound used only by setMenuHeight; heights from XML or from the builder are not clamped
     * to it.
     */
    private final int MIN_HEIGHT = (int) getResources().getDimension(R.dimen.dg_ui_tab_bar_menu_height);


    /**
     * Shared by every item view; it only forwards the click, so the selection moves only if the
     * listener calls setChecked, and with no listener a click does nothing.
     */
    private final View.OnClickListener mOnMenuClickListener = v -> {
        if (onMenuItemClickListener != null) {
            onMenuItemClickListener.onMenuClick((DGTabBarMenuItemView) v);
        }
    };

    public interface OnMenuItemClickListener {
        void onMenuClick(DGTabBarMenuItemView view);
    }

    public DGTabBarMenuView(Context context) {
        this(context, null);
    }

    public DGTabBarMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DGTabBarMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public DGTabBarMenuView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        LayoutInflater.from(context).inflate(R.layout.dg_ui_tabbar_view, this, true);
        mLLMenuGroup = findViewById(R.id.ll_menu_view);
        mLVTopLine = findViewById(R.id.lottie_top_line);
        mLVMenuBackground = findViewById(R.id.lottie_menu_bg);
        mCurrentPosition = 0;
        mMenuItemDataList = new ArrayList<>();
        // Runs after the lookups above because it writes to those views' layout params.
        initView(attrs);
    }

    private void buildMenuView() {
        // Children are always recreated from scratch, so any state held only in the old item views
        // is dropped.
        mLLMenuGroup.removeAllViews();
        int size = mMenuItemDataList.size();
        if (size == 0) {
            mCurrentPosition = 0;
            return;
        }
        // Keeps the selection in range: with 3 items and a stored position of 5 it becomes 2, and
        // that item is then marked checked.
        mCurrentPosition = Math.min(size - 1, mCurrentPosition);
        mMenuItemDataList.get(mCurrentPosition).setChecked(true);
        // Item heights are fixed at build time from the group height read here.
        int menuHeightSize = mLLMenuGroup.getLayoutParams().height;
        for (int index = 0; index < size; index++) {
            DGTabBarMenuItemData menuItemData = mMenuItemDataList.get(index);
            DGTabBarMenuItemView menuItemView = new DGTabBarMenuItemView(getContext());
            menuItemView.initialize(menuItemData);
            menuItemView.setOnClickListener(mOnMenuClickListener);
            float topLineOffset = menuItemData.getTopLineOffset();
            LinearLayout.LayoutParams params;
            // Float.MIN_VALUE marks an unset offset. A zero or negative offset makes the item
            // taller than the bar and top-aligned: for example, a 50px bar with offset -10 gives a
            // 60px item.
            if (topLineOffset != Float.MIN_VALUE && topLineOffset <= 0) {
                params = new LinearLayout.LayoutParams(0, (int) (menuHeightSize - topLineOffset), 1f);
                final LinearLayout llMenuItemView = menuItemView.getLlMenuItemView();
                llMenuItemView.setGravity(Gravity.TOP);
            } else {
                // A positive offset keeps the bar height and pushes the content down through top
                // padding; for example, offset 8 gives 8px of top padding.
                params = new LinearLayout.LayoutParams(0, menuHeightSize, 1f);
                if (topLineOffset != Float.MIN_VALUE) {
                    final LinearLayout llMenuItemView = menuItemView.getLlMenuItemView();
                    llMenuItemView.setGravity(Gravity.TOP);
                    menuItemView.setPadding(menuItemView.getPaddingStart(), (int) topLineOffset, menuItemView.getPaddingEnd(), menuItemView.getPaddingBottom());
                }
            }

            mLLMenuGroup.addView(menuItemView, params);
        }
    }

    private void initMenuViewBg(DGTabBarMenuBuilder menuBuilder) {
        // A height of zero or less keeps the current height.
        if (menuBuilder.getMenuViewHeight() > 0) {
            mLLMenuGroup.getLayoutParams().height = menuBuilder.getMenuViewHeight();
        }
        // The colour is set first as a fallback; a drawable wins over an image URL, and either one
        // clears the colour to transparent.
        mLVMenuBackground.setBackgroundColor(menuBuilder.getMenuViewBackgroundColor());
        if (menuBuilder.getMenuViewBackgroundDrawable() != null) {
            mLVMenuBackground.setBackgroundColor(Color.TRANSPARENT);
            mLVMenuBackground.setBackgroundDrawable(menuBuilder.getMenuViewBackgroundDrawable());
        } else if (!TextUtils.isEmpty(menuBuilder.getMenuViewBackgroundImage())) {
            mLVMenuBackground.setBackgroundColor(Color.TRANSPARENT);
            DGUIKit.getInstance().getImageEngine().loadImage(mLVMenuBackground, menuBuilder.getMenuViewBackgroundImage());
        }
    }

    private void initTopLine(DGTabBarMenuBuilder menuBuilder) {
        // The height is copied as is, so a negative builder value such as WRAP_CONTENT reaches the
        // last check below.
        mLVTopLine.getLayoutParams().height = menuBuilder.getTopLineHeight();
        mLVTopLine.setBackgroundColor(menuBuilder.getTopLineColor());
        // Order of precedence: drawable, then image URL. With neither, a colour of 0 hides the
        // line, and a non-zero colour with a negative height gets a 0.5dp line. A non-zero colour
        // with a positive height keeps the visibility set earlier.
        if (menuBuilder.getTopLineDrawable() != null) {
            mLVTopLine.setVisibility(VISIBLE);
            mLVTopLine.setBackgroundDrawable(menuBuilder.getTopLineDrawable());
        } else if (!TextUtils.isEmpty(menuBuilder.getTopLineImage())) {
            mLVTopLine.setVisibility(VISIBLE);
            DGUIKit.getInstance().getImageEngine().loadImage(mLVTopLine, menuBuilder.getTopLineImage());
        } else if (menuBuilder.getTopLineColor() == 0) {
            mLVTopLine.setVisibility(GONE);
        } else if (mLVTopLine.getLayoutParams().height < 0) {
            mLVTopLine.setVisibility(VISIBLE);
            mLVTopLine.getLayoutParams().height = (int) DGResource.dip2pxFloat(getContext(), 0.5f);
        }
    }

    private void initView(AttributeSet attrs) {
        // Without XML attributes, the defaults below are not applied and the inflated layout's
        // values stay.
        if (attrs == null) return;
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.DGTabBarMenuView);
        // Defaults: white background, 50dp menu height, transparent top line, visible, and
        // wrap-content line height.
        int menuBackgroundColor = ta.getColor(R.styleable.DGTabBarMenuView_dgMenuBackgroundColor, Color.WHITE);
        int menuHeight = ta.getDimensionPixelSize(R.styleable.DGTabBarMenuView_dgMenuHeight, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f, getResources().getDisplayMetrics()));
        int topLineColor = ta.getColor(R.styleable.DGTabBarMenuView_dgTopLineBackgroundColor, Color.TRANSPARENT);
        int topLineVisibility = ta.getInt(R.styleable.DGTabBarMenuView_dgTopLineVisibility, View.VISIBLE);
        int topLineHeight = ta.getDimensionPixelSize(R.styleable.DGTabBarMenuView_dgTopLineHeight, LinearLayout.LayoutParams.WRAP_CONTENT);
        ta.recycle();
        mLVMenuBackground.setBackgroundColor(menuBackgroundColor);
        mLLMenuGroup.getLayoutParams().height = menuHeight;
        mLVTopLine.setBackgroundColor(topLineColor);
        mLVTopLine.setVisibility(topLineVisibility);
        mLVTopLine.getLayoutParams().height = topLineHeight;
    }

    private void updateMenuView() {
        if (mMenuItemDataList == null) return;
        int size = mMenuItemDataList.size();
        // A different child count means the views no longer match the data, so everything is
        // rebuilt.
        if (size != mLLMenuGroup.getChildCount()) {
            buildMenuView();
        } else {
            int oldPos = mCurrentPosition;
            // The last checked entry wins; if none is checked, the position stays as before.
            for (int i = 0; i < size; i++) {
                if (mMenuItemDataList.get(i).isChecked()) {
                    mCurrentPosition = i;
                }
            }
            if (oldPos == mCurrentPosition) {
                // An unchecked current item is redrawn as unchecked
                if (!mMenuItemDataList.get(oldPos).isChecked()) getItemView(oldPos).setChecked(false);
                return;
            }
            // The selection has moved: the old item's flag is cleared and only the old and new
            // views are re-initialized. For example, setChecked(2, true) at position 0 clears item
            // 0, checks item 2 and redraws views 0 and 2.
            mMenuItemDataList.get(oldPos).setChecked(false);
            for (int i = 0; i < size; i++) {
                if (i == oldPos || i == mCurrentPosition) {
                    DGTabBarMenuItemView menuItemView = (DGTabBarMenuItemView) mLLMenuGroup.getChildAt(i);
                    menuItemView.initialize(mMenuItemDataList.get(i));
                }
            }
        }
    }

    public DGTabBarMenuItemData getItemData(int index) {
        // Returns null for an out-of-range index instead of throwing.
        return index >= 0 && mMenuItemDataList.size() > index ? mMenuItemDataList.get(index) : null;
    }

    public DGTabBarMenuItemView getItemView(int index) {
        return mLLMenuGroup.getChildCount() > index && index >= 0 ? (DGTabBarMenuItemView) mLLMenuGroup.getChildAt(index) : null;
    }

    public int getMenuHeight() {
        return mLLMenuGroup.getLayoutParams().height;
    }

    /**
     * Stays -1 unless a saved position was restored and setMenuData has not reset it since.
     */
    public int getRestoredCurItem() {
        return mRestoredCurItem;
    }

    public int getSelectedPosition() {
        return mCurrentPosition;
    }

    public void hideTip() {
        int childCount = mLLMenuGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            DGTabBarMenuItemView itemView = getItemView(i);
            if (itemView != null && itemView.getItemData() != null) {
                itemView.hideTip();
            }

        }
    }

    /**
     * The items are built by setMenuData before the top line and background are set up, so the
     * builder's menu height is applied to the group after the items have been sized.
     */
    @Override
    public void initialize(DGTabBarMenuBuilder menuBuilder) {
        setMenuData(menuBuilder.getTempMenuItemList());
        initTopLine(menuBuilder);
        initMenuViewBg(menuBuilder);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            Parcelable parcelable = bundle.getParcelable(KEY_PARCELABLE_ORIGINAL);
            super.onRestoreInstanceState(parcelable);
            // Only a non-negative saved position replaces the current one; the restored list
            // replaces the data, but nothing is rebuilt here.
            mRestoredCurItem = bundle.getInt(KEY_PARCELABLE_POSITION, -1);
            if (mRestoredCurItem >= 0) {
                mCurrentPosition = mRestoredCurItem;
            }
            ArrayList<DGTabBarMenuItemData> list = bundle.getParcelableArrayList(KEY_PARCELABLE_MENU_DATA_LIST);
            if (list != null) {
                mMenuItemDataList = list;
            }
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        final Bundle state = new Bundle();
        state.putParcelable(KEY_PARCELABLE_ORIGINAL, parcelable);
        state.putInt(KEY_PARCELABLE_POSITION, mCurrentPosition);
        state.putParcelableArrayList(KEY_PARCELABLE_MENU_DATA_LIST, mMenuItemDataList);
        return state;
    }

    @Override
    public void setBackground(Drawable background) {
        // Redirected to the background view behind the items instead of this layout.
        mLVMenuBackground.setBackground(background);
    }

    @Override
    public void setBackgroundColor(int color) {
        mLVMenuBackground.setBackgroundColor(color);
    }

    /**
     * Checks the given item view; a view that is not in the item row gives index -1 and is
     * ignored.
     */
    public void setChecked(View child) {
        setChecked(child, true);
    }

    public void setChecked(View child, boolean checked) {
        setChecked(indexOfChild(child), checked);
    }

    public void setChecked(int index, boolean checked) {
        // Out-of-range indexes are ignored. Checking a different item first clears the old item's
        // flag; updateMenuView then works out the new position from the flags.
        if (index >= mMenuItemDataList.size() || index < 0) return;
        if (checked && mCurrentPosition != index) {
            mMenuItemDataList.get(mCurrentPosition).setChecked(false);
        }
        mMenuItemDataList.get(index).setChecked(checked);
        updateMenuView();
    }

    public void setChecked(String tag, boolean checked) {
        int childCount = mLLMenuGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            DGTabBarMenuItemView itemView = getItemView(i);
            if (itemView != null && itemView.getItemData() != null) {
                // TextUtils.equals treats two nulls as equal, so a null tag matches the first item
                // whose tag is null; only the first match is changed.
                if (TextUtils.equals(itemView.getItemData().getTag(), tag)) {
                    setChecked(i, checked);
                    break;
                }
            }
        }
    }


    /**
     * Updates both the view and its data, so a later initialize or saved state keeps the tip. The
     * text badge shows only for non-empty text, and the dot follows showTip. An invalid index does
     * nothing.
     */
    public void setItemTip(int index, String tipText, boolean showTip) {
        DGTabBarMenuItemView itemView = getItemView(index);
        DGTabBarMenuItemData itemData = getItemData(index);
        if (itemView != null) {
            itemView.setTextTipText(tipText);
            itemView.setDotTipVisibility(showTip);
            itemData.setShowTipDot(showTip);
            itemData.setTipText(tipText);
            itemData.setShowTipText(!TextUtils.isEmpty(tipText));
        }
    }

    /**
     * An unknown tag gives -1, which setItemTip ignores.
     */
    public void setItemTip(String tag, String tipText, boolean showTip) {
        final int i = indexOfTag(tag);
        setItemTip(i, tipText, showTip);
    }

    public void setMenuBackgroundAnimation(String animation) {
        DGUIKit.getInstance().getImageEngine().loadLottie(mLVMenuBackground, animation);
    }

    public void setMenuBackgroundColor(int color) {
        mLVMenuBackground.setBackgroundColor(color);
    }

    public void setMenuBackgroundImage(String image) {
        DGUIKit.getInstance().getImageEngine().loadImage(mLVMenuBackground, image);
    }

    public void setMenuData(List<DGTabBarMenuItemData> menuItemDataList) {
        setMenuData(menuItemDataList, true);
    }

    public void setMenuData(List<DGTabBarMenuItemData> menuItemDataList, boolean checkedFirst) {
        // Resets the position when checkedFirst is true, or when a non-null list has a different
        // size; passing false with a list of the same size keeps the current or restored position.
        if (menuItemDataList != null && mMenuItemDataList.size() != menuItemDataList.size() || checkedFirst) {
            mCurrentPosition = 0;
            mRestoredCurItem = -1;
        }
        // Entries are copied into the existing list, so later additions to or removals from the
        // caller's list do not affect the menu.
        mMenuItemDataList.clear();
        if (menuItemDataList != null && !menuItemDataList.isEmpty()) {
            mMenuItemDataList.addAll(menuItemDataList);
        }
        buildMenuView();
    }

    public void setMenuHeight(int height) {
        // A height below the dimension resource value is raised to that value.
        mLLMenuGroup.getLayoutParams().height = Math.max(MIN_HEIGHT, height);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        onMenuItemClickListener = listener;
    }

    public int size() {
        return mMenuItemDataList != null ? mMenuItemDataList.size() : 0;
    }

    public DGTabBarMenuItemView getItemView(String tag) {
        int childCount = mLLMenuGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Casts every child, which holds because buildMenuView adds only item views to the
            // group.
            DGTabBarMenuItemView childAt = (DGTabBarMenuItemView) mLLMenuGroup.getChildAt(i);
            if (childAt != null && childAt.getItemData() != null) {
                if (TextUtils.equals(childAt.getItemData().getTag(), tag)) {
                    return childAt;
                }
            }
        }
        return null;
    }

    @Override
    public int indexOfChild(View child) {
        return mLLMenuGroup.indexOfChild(child);
    }


    /**
     * Matches tags the same way as getItemView(String) but returns the index, or -1 when nothing
     * matches.
     */
    public int indexOfTag(String tag) {
        int childCount = mLLMenuGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            DGTabBarMenuItemView itemView = getItemView(i);
            if (itemView != null && itemView.getItemData() != null) {
                if (TextUtils.equals(itemView.getItemData().getTag(), tag)) {
                    return i;
                }
            }

        }
        return -1;
    }

}

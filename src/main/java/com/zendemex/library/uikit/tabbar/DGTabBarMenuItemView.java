/*
 * Renders one tab-bar entry: an icon view, a title and two badges (a dot and a text tip), all
 * inflated from a layout. initialize stores the item data, applies sizes, spacing, texts, colours
 * and badge visibility from it, and ends by calling setChecked. setChecked then picks either an
 * animation or a static icon and sets the icon tint and title colour. Because setChecked reads the
 * stored data, initialize has to run before it. The data object is also saved and restored with
 * the view's instance state, inside a Bundle that wraps the superclass state.
 */
package com.zendemex.library.uikit.tabbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendemex.library.uikit.DGUIKit;
import com.zendemex.library.uikit.R;
import com.zendemex.library.uikit.base.DGLottieView;

/**
 * 由一组TextView 加 LottieView组成
 */
@SuppressWarnings("all")
public class DGTabBarMenuItemView extends FrameLayout implements IDGTabMenuView.ItemView {

    /**
     * Bundle key under which the superclass's own saved state is nested, so onRestoreInstanceState
     * can unwrap it.
     */
    private final static String KEY_PARCELABLE_ORIGINAL = "key_parcelable_original";

    private final DGLottieView mLVIcon;

    private final TextView mTvTitle;

    private final TextView mTvTextTip;

    private final View mTvDotTip;

    private final LinearLayout llMenuItemView;

    /**
     * Set only by initialize or by state restore; setChecked dereferences it, so calling
     * setChecked before initialize fails.
     */
    private DGTabBarMenuItemData mMenuItemData;

    public DGTabBarMenuItemView(Context context) {
        this(context, null);
    }

    public DGTabBarMenuItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public DGTabBarMenuItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public DGTabBarMenuItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Attaches the layout to this view, so the lookups below search it; the icon and title
        // layout params are later cast to LinearLayout.LayoutParams, so in that layout they sit
        // inside a LinearLayout.
        LayoutInflater.from(context).inflate(R.layout.dg_ui_tabbar_item_view, this, true);
        llMenuItemView = findViewById(R.id.ll_menu_item_view);
        mLVIcon = findViewById(R.id.lottie_view_icon);
        mTvTitle = findViewById(R.id.tv_title);
        mTvTextTip = findViewById(R.id.tv_red_tip);
        mTvDotTip = findViewById(R.id.v_red_point);

    }

    /**
     * Hides both badges on screen only; the item data's tip flags are left as they are, so a later
     * initialize shows them again.
     */
    public void hideTip() {
        mTvTextTip.setVisibility(View.GONE);
        mTvDotTip.setVisibility(View.GONE);
    }

    @Override
    public void initialize(DGTabBarMenuItemData menuItemData) {
        mMenuItemData = menuItemData;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mLVIcon.getLayoutParams();
        // A size of zero or less keeps the width and height from the layout; a value such as 24.7
        // is truncated to 24 pixels.
        if (mMenuItemData.getIconWidth() > 0) {
            layoutParams.width = (int) mMenuItemData.getIconWidth();
        }

        if (mMenuItemData.getIconHeight() > 0) {
            layoutParams.height = (int) mMenuItemData.getIconHeight();
        }

        mLVIcon.setLayoutParams(layoutParams);

        // A spacing of 0 is applied and removes the top margin; only negative values keep the
        // layout's margin.
        if (mMenuItemData.getTitleSpacing() >= 0) {
            LinearLayout.LayoutParams tvTitleLayoutParams = (LinearLayout.LayoutParams) mTvTitle.getLayoutParams();
            tvTitleLayoutParams.topMargin = (int) mMenuItemData.getTitleSpacing();
            mTvTitle.setLayoutParams(tvTitleLayoutParams);
        }
        mTvTitle.setText(menuItemData.getTitle());
        // An empty or null title removes the text line entirely instead of leaving blank space.
        mTvTitle.setVisibility(TextUtils.isEmpty(menuItemData.getTitle()) ? View.GONE : View.VISIBLE);
        mTvDotTip.setVisibility(menuItemData.isShowTipDot() ? View.VISIBLE : View.GONE);
        if (menuItemData.getTitleFontSize() > 0) {
            mTvTitle.setTextSize(menuItemData.getTitleFontSize());
        }


        // A colour of 0 keeps the drawable's own colour, and the colour is applied only when the
        // background is a GradientDrawable.
        if (menuItemData.getTipDotColor() != 0 && mTvDotTip.getBackground() instanceof GradientDrawable) {
            ((GradientDrawable) mTvDotTip.getBackground()).setColor(menuItemData.getTipDotColor());
        }

        mTvTextTip.setVisibility(menuItemData.isShowTipText() ? View.VISIBLE : View.GONE);

        if (menuItemData.getTipTextBGColor() != 0 && mTvTextTip.getBackground() instanceof GradientDrawable) {
            ((GradientDrawable) mTvTextTip.getBackground()).setColor(menuItemData.getTipTextBGColor());
        }

        if (menuItemData.getTipTextColor() != 0) {
            mTvTextTip.setTextColor(menuItemData.getTipTextColor());
        }

        // Whether the text tip shows comes from the data flag above, not from whether this text is
        // empty.
        mTvTextTip.setText(menuItemData.getTipText());
        // Applies the icon and title colour for the stored checked flag.
        setChecked(menuItemData.isChecked());
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // A Bundle is what onSaveInstanceState returns; restoring replaces the stored data, but
        // the child views are not redrawn here.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            Parcelable parcelable = bundle.getParcelable(KEY_PARCELABLE_ORIGINAL);
            super.onRestoreInstanceState(parcelable);
            if (bundle.containsKey("mMenuItemData")) {
                mMenuItemData = bundle.getParcelable("mMenuItemData");
            }
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_PARCELABLE_ORIGINAL, parcelable);
        bundle.putParcelable("mMenuItemData", mMenuItemData);
        return bundle;
    }

    @Override
    public void setCheckable(boolean checkable) {
    }

    @Override
    public void setChecked(boolean checked) {
        // When an animation URL is set it replaces the static icons entirely.
        String animationFromUrl = mMenuItemData.getAnimationFromUrl();
        if (!TextUtils.isEmpty(animationFromUrl)) {
            DGUIKit.getInstance().getImageEngine().loadLottie(mLVIcon, animationFromUrl);
            // With no action or HOLD, the animation plays once and the checked state is handed to
            // the icon view; any other action loops it whatever the checked state.
            if (TextUtils.isEmpty(mMenuItemData.getAction()) || TextUtils.equals(DGTabBarMenuItemData.Action.HOLD, mMenuItemData.getAction())) {
                mLVIcon.setRepeatCount(0);
                mLVIcon.setChecked(checked);
            } else {
                // repeat forever
                mLVIcon.setRepeatCount(-1);
                mLVIcon.playAnimation();
            }

        } else {
            String iconUrl;
            // Uses the selected icon only when checked and set, otherwise the normal icon; if
            // neither is set, null is passed to the image engine.
            if (!TextUtils.isEmpty(mMenuItemData.getSelectedIcon()) && checked) {
                iconUrl = mMenuItemData.getSelectedIcon();
            } else if (!TextUtils.isEmpty(mMenuItemData.getIcon())) {
                iconUrl = mMenuItemData.getIcon();
            } else {
                iconUrl = null;
            }

            DGUIKit.getInstance().getImageEngine().loadImage(mLVIcon, iconUrl);

            // In original mode the icon keeps its own colours; otherwise it is tinted with the
            // selected or the normal colour.
            if (!mMenuItemData.isOriginalMode()) {
                mLVIcon.setImageTintList(ColorStateList.valueOf(checked ? mMenuItemData.getIconSelectedColor() : mMenuItemData.getIconColor()));
            }

        }

        // The title colour is taken from the stored data's checked flag, not from the argument.
        mTvTitle.setTextColor(mMenuItemData.isChecked() ? mMenuItemData.getTitleSelectedColor() : mMenuItemData.getTitleColor());

    }

    public DGTabBarMenuItemData getItemData() {
        return mMenuItemData;
    }


    public LinearLayout getLlMenuItemView() {
        return llMenuItemView;
    }

    public DGLottieView getLVIcon() {
        return mLVIcon;
    }

    /**
     * Changes only the visible dot; the item data's flag stays as it was.
     */
    public void setDotTipVisibility(boolean showTip) {
        mTvDotTip.setVisibility(showTip ? VISIBLE : GONE);
    }

    /**
     * Empty or null text hides the text badge; the item data is not updated here.
     */
    public void setTextTipText(String tipText) {
        mTvTextTip.setText(tipText);
        mTvTextTip.setVisibility(TextUtils.isEmpty(tipText) ? View.GONE : View.VISIBLE);
    }

    public View getTvDotTip() {
        return mTvDotTip;
    }

    public TextView getTvTextTip() {
        return mTvTextTip;
    }

    public TextView getTvTitle() {
        return mTvTitle;
    }
}

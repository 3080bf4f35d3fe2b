/*
 * Builds a navigation bar on FrameLayout whose children are all created in code: a back icon and
 * back text, a close icon, a left menu row, a more icon, a right menu row, and a vertical title
 * block with a subtitle icon, title and subtitle. initView reads styled attributes, then the init
 * helpers add children in a fixed order that onLayout depends on. Start-side views pack from the
 * left edge and end-side views pack from the right. The title block, added last, takes the gap
 * between them and is centred when it fits. The bar colours are painted in onDraw from shared
 * Paint objects as a content rectangle, an optional status-bar strip on top and an optional bottom
 * line, and menu rows are filled from MenuItem lists whose taps reach one shared onClick.
 */
package com.zendemex.library.uikit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendemex.library.uikit.base.IDGImageEngine;
import com.zendemex.library.uikit.utils.DGResource;

import java.util.List;

public class DGNavigationBar extends FrameLayout implements View.OnClickListener {
    /**
     * Data holder for one menu entry, written to and read from a Parcel field by field, so both
     * sides must keep the same order. In a row a non-empty icon wins over the title, and
     * renderingMode decides whether the bar tint is applied.
     */
    public static class MenuItem implements Parcelable {
        /**
         * Only this exact value of renderingMode keeps an item's own colours; any other value,
         * null included, lets the bar tint it.
         */
        public static final String MODE_ORIGINAL = "original";
        public String color;
        public String icon;
        /**
         * Icon sizes in pixels; setControlView treats null, zero or negative as WRAP_CONTENT for
         * the width and MATCH_PARENT for the height.
         */
        public Integer iconHeight;
        public Integer iconWidth;
        public String renderingMode;
        public String tag;
        public String title;

        public MenuItem() {
        }

        public int describeContents() {
            return 0;
        }

        /**
         * TextUtils.equals accepts a null renderingMode and returns false for it, so an item with
         * no mode is tinted.
         */
        public boolean isOriginalMode() {
            return TextUtils.equals(MODE_ORIGINAL, this.renderingMode);
        }

        /**
         * Five strings go first in the order title, color, tag, icon, renderingMode. Each Integer
         * then follows as a presence byte and, only when present, an int. Example: iconWidth null
         * and iconHeight 24 write byte 0, then byte 1 and int 24.
         */
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeString(this.title);
            parcel.writeString(this.color);
            parcel.writeString(this.tag);
            parcel.writeString(this.icon);
            parcel.writeString(this.renderingMode);
            if (this.iconWidth == null) {
                parcel.writeByte((byte) 0);
            } else {
                parcel.writeByte((byte) 1);
                parcel.writeInt(this.iconWidth);
            }
            if (this.iconHeight == null) {
                parcel.writeByte((byte) 0);
            } else {
                parcel.writeByte((byte) 1);
                parcel.writeInt(this.iconHeight);
            }
        }

        /**
         * Mirrors writeToParcel read for read; changing either order without the other shifts
         * every later field.
         */
        public MenuItem(Parcel parcel) {
            this.title = parcel.readString();
            this.color = parcel.readString();
            this.tag = parcel.readString();
            this.icon = parcel.readString();
            this.renderingMode = parcel.readString();
            if (parcel.readByte() == 0) {
                this.iconWidth = null;
            } else {
                this.iconWidth = parcel.readInt();
            }
            if (parcel.readByte() == 0) {
                this.iconHeight = null;
            } else {
                this.iconHeight = parcel.readInt();
            }
        }

        /**
         * Used by the Parcelable machinery to rebuild single items and arrays of items.
         */
        public static final Creator<MenuItem> CREATOR = new Creator<MenuItem>() {
            public MenuItem createFromParcel(Parcel parcel) {
                return new MenuItem(parcel);
            }

            public MenuItem[] newArray(int size) {
                return new MenuItem[size];
            }
        };
    }

    /**
     * Callback for entries of the left or right row; it receives the tapped child and the MenuItem
     * stored in that child's tag.
     */
    public interface OnMenuItemClickListener {
        void onClick(View view, MenuItem menuItem);
    }

    /**
     * Bundle key under which onSaveInstanceState stores the FrameLayout's own saved state.
     */
    private static final String KEY_PARCELABLE_ORIGINAL = "key_parcelable_original";
    /**
     * When true, a strip of mStatusBarHeight pixels is reserved at the top. onMeasure grows the
     * height by it, onLayout centres children below it and onDraw fills it with mStatusBarColor.
     */
    private boolean isShowStatusBar;
    /**
     * Start margin of the close icon in pixels; initView gives -1 when the attribute is missing,
     * and setBackCloseSpacing only accepts zero or more.
     */
    private int mBackCloseSpacing;
    private ImageView mBackIcon;
    private TextView mBackText;
    /**
     * Colour of the content area that onDraw paints below the status-bar strip; it is copied into
     * mBackgroundPaint on every draw.
     */
    private int mBackgroundColor;
    private Paint mBackgroundPaint;
    private int mButtonLineBgColor;
    private Paint mButtonLineBgPaint;
    /**
     * Height in pixels of the line along the bottom edge; nothing is drawn unless it is above zero
     * and mButtonLineVisibility is VISIBLE.
     */
    private int mButtonLineHeight;
    /**
     * GONE unless the attribute says otherwise; onDraw only checks it against VISIBLE.
     */
    private int mButtonLineVisibility;
    private ImageView mCloseIcon;
    /**
     * Gap in pixels between neighbouring items inside a menu row.
     */
    private int mCustomItemSpacing;
    /**
     * Text size in pixels for text items built later by setControlView.
     */
    private int mCustomItemTextSize;
    /**
     * Tint for menu items not in original mode; when setControlView builds text items, 0 leaves
     * the TextView's default colour.
     */
    private int mCustomItemTintColor;
    /**
     * Loads MenuItem icon strings into ImageViews; when it is null, icon items stay empty.
     */
    private IDGImageEngine mImageEngine;
    private LinearLayout mLeftLinearLayout;
    private OnMenuItemClickListener mLeftMenuClickListener;
    private ImageView mMoreIcon;
    private OnClickListener mOnBackClickListener;
    private OnClickListener mOnCloseClickListener;
    private OnClickListener mOnMoreClickListener;
    /**
     * Pressed ripple colour for the back, close and more icons; 0 when the attribute is missing.
     */
    private int mPressedColor;
    private LinearLayout mRightLinearLayout;
    private OnMenuItemClickListener mRightMenuClickListener;
    /**
     * End margin given to the rightmost right-row item, and only when the more icon is GONE at the
     * moment the row is built.
     */
    private int mRightMenuMarginEnd;
    private Paint mStatusBarBgPaint;
    private int mStatusBarColor;
    /**
     * Pixel height of the system status bar, looked up in initView; it counts toward measuring,
     * layout and drawing only while isShowStatusBar is true.
     */
    private int mStatusBarHeight;
    private ImageView mSubTitleIcon;
    private TextView mSubTitleText;
    /**
     * Vertical container created lazily by initTitleContainer; top to bottom it holds the subtitle
     * icon, the title and the subtitle text.
     */
    private LinearLayout mTitleLinearLayout;
    private TextView mTitleText;

    public DGNavigationBar(Context context) {
        super(context);
        initView(null);
    }

    /**
     * Below Android Q the resource id is read by reflection from the framework's internal dimen
     * class; from Q on it is looked up by name. A null context, a missing resource or any
     * exception gives 0, and with 0 the status-bar strip simply has no height.
     */
    @SuppressLint({"PrivateApi"})
    private static int getStatusBarHeight(Context context) {
        int height = 0;
        if (context == null) {
            return 0;
        }
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                Class cls = Class.forName("com.android.internal.R$dimen");
                Object newInstance = cls.newInstance();
                int resId = Integer.parseInt(cls.getField("status_bar_height").get(newInstance).toString());
                return context.getResources().getDimensionPixelSize(resId);
            }
            int identifier = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            // getIdentifier returns 0 when the name is not found, so only positive ids are
            // resolved.
            if (identifier > 0) {
                height = context.getResources().getDimensionPixelSize(identifier);
                return height;
            }
        } catch (Exception unused) {
            return height;
        }
        return height;
    }

    /**
     * Extra top space the bar reserves: the status-bar height while the flag is set, otherwise 0.
     */
    private int getShowStatusBarHeight() {
        return this.isShowStatusBar ? this.mStatusBarHeight : 0;
    }

    /**
     * Horizontal space a child takes: measured width plus start and end margins. Any child that is
     * not VISIBLE, INVISIBLE included, counts as 0. The cast holds because every child here is
     * added with FrameLayout.LayoutParams, which carry margins.
     */
    private int getViewXSpace(View view) {
        if (view.getVisibility() != VISIBLE) {
            return 0;
        }
        MarginLayoutParams marginLayoutParams = (MarginLayoutParams) view.getLayoutParams();
        int margin = marginLayoutParams.getMarginStart() + marginLayoutParams.getMarginEnd();
        return view.getMeasuredWidth() + margin;
    }

    /**
     * The click handler looks up the back listener at tap time, so setOnBackClickListener may be
     * called before or after this runs.
     */
    private void initBackImage(int imageRes, int width, int height, int visibility) {
        this.mBackIcon = new ImageView(getContext());
        this.mBackIcon.setId(generateViewId());
        this.mBackIcon.setImageResource(imageRes);
        this.mBackIcon.setVisibility(visibility);
        this.mBackIcon.setScaleType(ImageView.ScaleType.CENTER);
        this.mBackIcon.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (DGNavigationBar.this.mOnBackClickListener != null) {
                    DGNavigationBar.this.mOnBackClickListener.onClick(view);
                }
            }
        });
        // The colour list maps the pressed state to mPressedColor and every other state to
        // transparent 0; with no content or mask layer, only the ripple itself is drawn.
        this.mBackIcon.setBackground(new RippleDrawable(new ColorStateList(new int[][]{new int[]{android.R.attr.state_pressed}, new int[0]}, new int[]{this.mPressedColor, 0}), null, null));
        // Added first, so onLayout places it at the start edge before the other start-side views.
        addView(this.mBackIcon, new LayoutParams(width, height));
    }

    /**
     * Back text shares the back listener with the back icon, so tapping either one triggers it.
     * Its size is applied in pixels because it comes from a dimension attribute.
     */
    private void initBackText(String text, int color, int size, int visibility) {
        this.mBackText = new TextView(getContext());
        this.mBackText.setId(generateViewId());
        this.mBackText.setTextColor(color);
        this.mBackText.setMaxLines(1);
        this.mBackText.setText(text);
        this.mBackText.setGravity(Gravity.CENTER);
        this.mBackText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        this.mBackText.setVisibility(visibility);
        this.mBackText.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (DGNavigationBar.this.mOnBackClickListener != null) {
                    DGNavigationBar.this.mOnBackClickListener.onClick(view);
                }
            }
        });
        // Matches the parent's height, and its centre gravity then centres the text vertically
        // within that height.
        addView(this.mBackText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Creates the three paints on first use and reloads their colours from the fields on every
     * call. Because onDraw calls it each time, colour setters only need to invalidate.
     */
    private void initBackgroundPaint() {
        if (this.mStatusBarBgPaint == null) {
            this.mStatusBarBgPaint = new Paint();
        }
        if (this.mBackgroundPaint == null) {
            this.mBackgroundPaint = new Paint();
        }
        if (this.mButtonLineBgPaint == null) {
            this.mButtonLineBgPaint = new Paint();
        }
        this.mBackgroundPaint.setColor(this.mBackgroundColor);
        this.mStatusBarBgPaint.setColor(this.mStatusBarColor);
        this.mButtonLineBgPaint.setColor(this.mButtonLineBgColor);
    }

    /**
     * Built like the back icon except for the start margin mBackCloseSpacing, which onLayout adds
     * before the icon.
     */
    private void initClose(int imageRes, int width, int height, int visibility) {
        this.mCloseIcon = new ImageView(getContext());
        this.mCloseIcon.setId(generateViewId());
        this.mCloseIcon.setImageResource(imageRes);
        this.mCloseIcon.setVisibility(visibility);
        this.mCloseIcon.setScaleType(ImageView.ScaleType.CENTER);
        this.mCloseIcon.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (DGNavigationBar.this.mOnCloseClickListener != null) {
                    DGNavigationBar.this.mOnCloseClickListener.onClick(view);
                }
            }
        });
        this.mCloseIcon.setBackground(new RippleDrawable(new ColorStateList(new int[][]{new int[]{android.R.attr.state_pressed}, new int[0]}, new int[]{this.mPressedColor, 0}), null, null));
        LayoutParams layoutParams = new LayoutParams(width, height);
        layoutParams.setMarginStart(this.mBackCloseSpacing);
        addView(this.mCloseIcon, layoutParams);
    }

    /**
     * Empty row for left menu items, filled later by setLeftControl; it is added after the close
     * icon, so it is the last start-side view.
     */
    private void initLeftControl() {
        this.mLeftLinearLayout = new LinearLayout(getContext());
        this.mLeftLinearLayout.setId(generateViewId());
        this.mLeftLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
        addView(this.mLeftLinearLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Sits at the end edge; unlike back and close, it keeps the ImageView's default scale type.
     */
    private void initMore(int imageRes, int width, int height, int visibility) {
        this.mMoreIcon = new ImageView(getContext());
        this.mMoreIcon.setId(generateViewId());
        this.mMoreIcon.setImageResource(imageRes);
        this.mMoreIcon.setVisibility(visibility);
        this.mMoreIcon.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (DGNavigationBar.this.mOnMoreClickListener != null) {
                    DGNavigationBar.this.mOnMoreClickListener.onClick(view);
                }
            }
        });
        this.mMoreIcon.setBackground(new RippleDrawable(new ColorStateList(new int[][]{new int[]{android.R.attr.state_pressed}, new int[0]}, new int[]{this.mPressedColor, 0}), null, null));
        addView(this.mMoreIcon, new LayoutParams(width, height));
    }

    /**
     * Added after the more icon, so onLayout places this row just before the more icon, counting
     * from the end side.
     */
    private void initRightControl() {
        this.mRightLinearLayout = new LinearLayout(getContext());
        this.mRightLinearLayout.setId(generateViewId());
        this.mRightLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
        addView(this.mRightLinearLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Must run before initTitle, because it creates the title container and puts the icon on top.
     * A resource id of 0 leaves the icon empty and GONE; its height is fixed at 16dp converted to
     * pixels.
     */
    private void initSubTitleIcon(int iconRes) {
        initTitleContainer();
        this.mSubTitleIcon = new ImageView(getContext());
        this.mSubTitleIcon.setId(generateViewId());
        if (iconRes > 0) {
            this.mSubTitleIcon.setImageResource(iconRes);
        }
        this.mSubTitleIcon.setVisibility(iconRes > 0 ? VISIBLE : GONE);
        this.mTitleLinearLayout.addView(this.mSubTitleIcon, LayoutParams.WRAP_CONTENT, DGResource.dip2px(getContext(), 16.0f));
    }

    /**
     * Added last to the title container, below the title. It is hidden when the text is null or
     * empty, and it reuses the title's horizontal padding.
     */
    private void initSubTitleText(String text, int color, int size, int paddingHorizontal) {
        initTitleContainer();
        this.mSubTitleText = new TextView(getContext());
        this.mSubTitleText.setId(generateViewId());
        this.mSubTitleText.setTextColor(color);
        this.mSubTitleText.setMaxLines(1);
        this.mSubTitleText.setText(text);
        this.mSubTitleText.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        this.mSubTitleText.setEllipsize(TextUtils.TruncateAt.END);
        this.mSubTitleText.setGravity(Gravity.CENTER);
        this.mSubTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        this.mSubTitleText.setPadding(paddingHorizontal, 0, paddingHorizontal, 0);
        this.mTitleLinearLayout.addView(this.mSubTitleText, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * The title stays VISIBLE even with null text, and it ellipsizes at the end when onMeasure
     * narrows the container.
     */
    private void initTitle(String text, int color, int size, int paddingHorizontal) {
        initTitleContainer();
        this.mTitleText = new TextView(getContext());
        this.mTitleText.setId(generateViewId());
        this.mTitleText.setTextColor(color);
        this.mTitleText.setMaxLines(1);
        this.mTitleText.setText(text);
        this.mTitleText.setEllipsize(TextUtils.TruncateAt.END);
        this.mTitleText.setGravity(Gravity.CENTER);
        this.mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        this.mTitleText.setPadding(paddingHorizontal, 0, paddingHorizontal, 0);
        this.mTitleLinearLayout.addView(this.mTitleText, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Only the first caller creates the container, so all three title helpers can call it. Being
     * added after every other child makes it the last child, which onLayout needs so that both
     * sides are packed before the title gap is computed.
     */
    private void initTitleContainer() {
        if (this.mTitleLinearLayout == null) {
            this.mTitleLinearLayout = new LinearLayout(getContext());
            this.mTitleLinearLayout.setOrientation(LinearLayout.VERTICAL);
            this.mTitleLinearLayout.setGravity(Gravity.CENTER);
            addView(this.mTitleLinearLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Children are always created. The single-argument constructor passes null attributes, so
     * every value takes its default.
     */
    private void initView(AttributeSet attributeSet) {
        // Default sizes are converted from dp to pixels with the display density; at density 3.0
        // the 36dp icon width becomes 108px and the 20dp spacing becomes 60px.
        int defaultIconWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36.0f, getResources().getDisplayMetrics());
        int defaultItemSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0f, getResources().getDisplayMetrics());
        // Every attribute read must happen between obtaining this TypedArray and the recycle call
        // below.
        TypedArray obtainStyledAttributes = getContext().obtainStyledAttributes(attributeSet, R.styleable.DGNavigationBar);
        this.mPressedColor = obtainStyledAttributes.getColor(R.styleable.DGNavigationBar_dgPressedColor, 0);
        int backIconRes = obtainStyledAttributes.getResourceId(R.styleable.DGNavigationBar_dgBackIcon, R.drawable.dg_ui_icon_nav_back);
        int defaultBackIconWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30.0f, getResources().getDisplayMetrics());
        int backIconWidth = obtainStyledAttributes.getDimensionPixelSize(R.styleable.DGNavigationBar_dgBackIconWidth, defaultBackIconWidth);
        int backIconHeight = obtainStyledAttributes.getDimensionPixelSize(R.styleable.DGNavigationBar_dgBackIconHeight, LayoutParams.MATCH_PARENT);
        int backIconVisibility = obtainStyledAttributes.getInt(R.styleable.DGNavigationBar_dgBackIconVisibility, VISIBLE);
        String backText = obtainStyledAttributes.getString(R.styleable.DGNavigationBar_dgBackText);
        int backTextVisibility = obtainStyledAttributes.getInt(R.styleable.DGNavigationBar_dgBackTextVisibility, VISIBLE);
        int backTextSize = obtainStyledAttributes.getDimensionPixelSize(R.styleable.DGNavigationBar_dgBackTextSize, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14.0f, getResources().getDisplayMetrics()));
        int backTextColor = obtainStyledAttributes.getColor(R.styleable.DGNavigationBar_dgBackTextColor, Color.BLACK);
        int closeIconRes = obtainStyledAttributes.getResourceId(R.styleable.DGNavigationBar_dgCloseIcon, R.drawable.dg_ui_icon_nav_close);
        int closeIconWidth = obtainStyledAttributes.getDimensionPixelSize(R.styleable.DGNavigationBar_dgCloseIconWidth, defaultIconWidth);
        int closeIconHeight = obtainStyledAttributes.getDimensionPixelSize(R.styleable.DGNavigationBar_dgCloseIconHeight, LayoutParams.MATCH_PARENT);
        int closeIconVisibility = obtainStyledAttributes.getInt(R.styleable.DGNavigationBar_dgCloseIconVisibility, GONE);
        this.mBackCloseSpacing = obtainStyledAttributes.getDimensionPixelSize(R.styleable.DGNavigationBar_dgBackCloseSpacing, -1);
        String titleText = obtainStyledAttributes.getString(R.styleable.DGNavigationBar_dgTitleText);
        int titleSize = obtainStyledAttributes.getDimensionPixelSize(R.styleable.DGNavigationBar_dgTitleSize, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16.0f, getResources().getDisplayMetrics()));
        int titleColor = obtainStyledAttributes.getColor(R.styleable.DGNavigationBar_dgTitleColor, Color.BLACK);
        int titlePaddingHorizontal = obtainStyledAttributes.getDimensionPixelSize(R.styleable.DGNavigationBar_dgTitlePaddingHorizontal, 0);
        String subTitleText = obtainStyledAttributes.getString(R.styleable.DGNavigationBar_dgSubTitleText);
        int subTitleSize = obtainStyledAttributes.getDimensionPixelSize(R.styleable.DGNavigationBar_dgSubTitleSize, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12.0f, getResources().getDisplayMetrics()));
        int subTitleColor = obtainStyledAttributes.getColor(R.styleable.DGNavigationBar_dgSubTitleColor, Color.GRAY);
        int subTitleIconRes = obtainStyledAttributes.getResourceId(R.styleable.DGNavigationBar_dgSubTitleIcon, 0);
        int moreIconRes = obtainStyledAttributes.getResourceId(R.styleable.DGNavigationBar_dgMoreIcon, R.drawable.dg_ui_icon_nav_more);
        int moreIconWidth = obtainStyledAttributes.getDimensionPixelSize(R.styleable.DGNavigationBar_dgMoreIconWidth, defaultIconWidth);
        int moreIconHeight = obtainStyledAttributes.getDimensionPixelSize(R.styleable.DGNavigationBar_dgMoreIconHeight, LayoutParams.MATCH_PARENT);
        int moreIconVisibility = obtainStyledAttributes.getInt(R.styleable.DGNavigationBar_dgMoreIconVisibility, GONE);
        this.mCustomItemSpacing = obtainStyledAttributes.getDimensionPixelSize(R.styleable.DGNavigationBar_dgCustomItemSpacing, defaultItemSpacing);
        this.mCustomItemTextSize = obtainStyledAttributes.getDimensionPixelSize(R.styleable.DGNavigationBar_dgCustomItemTextSize, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14.0f, getResources().getDisplayMetrics()));
        this.mCustomItemTintColor = obtainStyledAttributes.getColor(R.styleable.DGNavigationBar_dgCustomItemTinkerColor, Color.BLACK);
        // The 0.8dp default is truncated to whole pixels: at density 1.0 it becomes 0 and no
        // bottom line is drawn, while at density 2.0 it becomes 1.
        this.mButtonLineHeight = obtainStyledAttributes.getDimensionPixelSize(R.styleable.DGNavigationBar_dgButtonLineHeight, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.8f, getResources().getDisplayMetrics()));
        this.mButtonLineBgColor = obtainStyledAttributes.getColor(R.styleable.DGNavigationBar_dgButtonLineColor, Color.parseColor("#F0F0F0"));
        this.mButtonLineVisibility = obtainStyledAttributes.getInt(R.styleable.DGNavigationBar_dgButtonLineVisibility, GONE);
        this.mRightMenuMarginEnd = obtainStyledAttributes.getDimensionPixelSize(R.styleable.DGNavigationBar_dgRightMenuMarginEnd, 0);
        // A background set from XML by the superclass is captured if it is a plain colour and then
        // cleared. That colour becomes the fallback for both the content and status-bar colours,
        // which onDraw paints itself. The clearing call goes through the overridden
        // setBackgroundColor and zeroes both colour fields, so the two attribute reads must come
        // after it.
        Drawable background = getBackground();
        int color = background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : 0;
        setBackgroundColor(0);
        this.mBackgroundColor = obtainStyledAttributes.getColor(R.styleable.DGNavigationBar_dgBackgroundColor, color);
        this.mStatusBarColor = obtainStyledAttributes.getColor(R.styleable.DGNavigationBar_dgStatusBarColor, color);
        // Looked up even while the strip is off, so setShowStatusBar can turn the strip on later
        // without a new lookup.
        this.mStatusBarHeight = getStatusBarHeight(getContext());
        obtainStyledAttributes.recycle();
        // Starts with the shared DGUIKit engine; setImageEngine can replace it before menu rows
        // are built.
        this.mImageEngine = DGUIKit.getInstance().getImageEngine();
        initBackgroundPaint();
        // The child order set here is the order onLayout walks: start-side views, then end-side
        // views, then the title container created by initSubTitleIcon.
        initBackImage(backIconRes, backIconWidth, backIconHeight, backIconVisibility);
        initBackText(backText, backTextColor, backTextSize, backTextVisibility);
        initClose(closeIconRes, closeIconWidth, closeIconHeight, closeIconVisibility);
        initLeftControl();
        initMore(moreIconRes, moreIconWidth, moreIconHeight, moreIconVisibility);
        initRightControl();
        // This call creates the title container, so the title and subtitle text that follow are
        // stacked below the icon.
        initSubTitleIcon(subTitleIconRes);
        initTitle(titleText, titleColor, titleSize, titlePaddingHorizontal);
        initSubTitleText(subTitleText, subTitleColor, subTitleSize, titlePaddingHorizontal);
    }

    /**
     * Rebuilds a menu row from scratch. In the left row items are appended in list order, each
     * with an end margin of the item spacing except the last. In the right row each item is
     * inserted at index 0, which reverses the list so that its first item ends up rightmost; each
     * gets a start margin except the list's last, which becomes leftmost. Example with spacing 60
     * and list A, B, C on the right: the children become C, B, A with start margins 0, 60, 60.
     */
    private void setControlView(LinearLayout linearLayout, List<MenuItem> list, boolean left) {
        linearLayout.removeAllViews();
        // A null or empty list hides the row; its old children were already removed above.
        if (list == null || list.isEmpty()) {
            linearLayout.setVisibility(GONE);
            return;
        }
        int size = list.size();
        for (int index = 0; index < size; index++) {
            MenuItem menuItem = list.get(index);
            // Null entries and entries with neither icon nor title add nothing, yet the row is
            // still made VISIBLE at the end.
            if (menuItem != null) {
                int width = (menuItem.iconWidth == null || menuItem.iconWidth <= 0) ? LayoutParams.WRAP_CONTENT : menuItem.iconWidth;
                int height = (menuItem.iconHeight == null || menuItem.iconHeight <= 0) ? LayoutParams.MATCH_PARENT : menuItem.iconHeight;
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
                if (left) {
                    layoutParams.setMarginEnd(index == size - 1 ? 0 : this.mCustomItemSpacing);
                } else {
                    layoutParams.setMarginStart(index == size - 1 ? 0 : this.mCustomItemSpacing);
                    // The list's first item is the rightmost child. It gets the extra end margin
                    // only if the more icon is hidden now, and later visibility changes do not
                    // revisit it.
                    if (this.mMoreIcon.getVisibility() == GONE && index == 0) {
                        layoutParams.setMarginEnd(this.mRightMenuMarginEnd);
                    }
                }
                // A non-empty icon takes precedence, so the title of an icon item is never shown.
                if (!TextUtils.isEmpty(menuItem.icon)) {
                    ImageView imageView = new ImageView(getContext());
                    // The tag carries the MenuItem to onClick and to the tint helper, and both
                    // recognise menu children by it.
                    imageView.setTag(menuItem);
                    if (left) {
                        linearLayout.addView(imageView, layoutParams);
                    } else {
                        linearLayout.addView(imageView, 0, layoutParams);
                    }
                    if (this.mImageEngine != null) {
                        this.mImageEngine.loadImage(imageView, menuItem.icon);
                    }
                    if (!menuItem.isOriginalMode()) {
                        imageView.setImageTintList(ColorStateList.valueOf(this.mCustomItemTintColor));
                    }
                    imageView.setOnClickListener(this);
                } else if (!TextUtils.isEmpty(menuItem.title)) {
                    TextView textView = new TextView(getContext());
                    // The stored size is in pixels, as the XML value is read.
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.mCustomItemTextSize);
                    textView.setGravity(Gravity.CENTER);
                    textView.setText(menuItem.title);
                    textView.setTag(menuItem);
                    textView.setMaxLines(1);
                    textView.setOnClickListener(this);
                    // Text items are recoloured unless the colour is 0 (unset); opaque colours are
                    // negative ints.
                    if (!menuItem.isOriginalMode() && this.mCustomItemTintColor != 0) {
                        textView.setTextColor(this.mCustomItemTintColor);
                    }
                    if (left) {
                        linearLayout.addView(textView, layoutParams);
                    } else {
                        linearLayout.addView(textView, 0, layoutParams);
                    }
                }
            }
        }
        linearLayout.setVisibility(VISIBLE);
    }

    public int getBackCloseSpacing() {
        return this.mBackCloseSpacing;
    }

    public ImageView getBackIcon() {
        return this.mBackIcon;
    }

    public TextView getBackText() {
        return this.mBackText;
    }

    public ImageView getCloseIcon() {
        return this.mCloseIcon;
    }

    /**
     * Bar height without the status-bar strip; a 216px bar with a 72px strip shown gives 144, and
     * the full height is returned while the strip is off.
     */
    public int getContentBarHeight() {
        return getHeight() - getShowStatusBarHeight();
    }

    /**
     * Returns the larger of the start and end padding; with 16 and 24 pixels it returns 24.
     */
    public int getContentBarHorizontalPadding() {
        return Math.max(getPaddingStart(), getPaddingEnd());
    }

    public int getCustomItemSpacing() {
        return this.mCustomItemSpacing;
    }

    public LinearLayout getLeftLinearLayout() {
        return this.mLeftLinearLayout;
    }

    public ImageView getMoreIcon() {
        return this.mMoreIcon;
    }

    public LinearLayout getRightLinearLayout() {
        return this.mRightLinearLayout;
    }

    /**
     * Raw status-bar height, returned whether or not the strip is shown.
     */
    public int getStatusBarHeight() {
        return this.mStatusBarHeight;
    }

    public ImageView getSubTitleIcon() {
        return this.mSubTitleIcon;
    }

    public TextView getSubTitleText() {
        return this.mSubTitleText;
    }

    public LinearLayout getTitleLinearLayout() {
        return this.mTitleLinearLayout;
    }

    public TextView getTitleText() {
        return this.mTitleText;
    }

    /**
     * Handles menu children only, since back, close and more have their own listeners. The
     * parent's id tells the rows apart, which works because each row gets its own id from
     * generateViewId. A tap in a row that has no listener does nothing.
     */
    public void onClick(View view) {
        if (view.getTag() instanceof MenuItem) {
            int id = ((ViewGroup) view.getParent()).getId();
            if (id == this.mLeftLinearLayout.getId() && this.mLeftMenuClickListener != null) {
                this.mLeftMenuClickListener.onClick(view, (MenuItem) view.getTag());
            } else if (id == this.mRightLinearLayout.getId() && this.mRightMenuClickListener != null) {
                this.mRightMenuClickListener.onClick(view, (MenuItem) view.getTag());
            }
        }
    }

    public void onDraw(Canvas canvas) {
        if (getVisibility() != GONE) {
            int height = getHeight();
            int showStatusBarHeight = getShowStatusBarHeight();
            initBackgroundPaint();
            if (height > 0) {
                canvas.drawRect(0.0f, showStatusBarHeight, getWidth(), height, this.mBackgroundPaint);
            }
            if (showStatusBarHeight > 0) {
                canvas.drawRect(0.0f, 0.0f, getWidth(), showStatusBarHeight, this.mStatusBarBgPaint);
            }
            if (this.mButtonLineVisibility == VISIBLE && this.mButtonLineHeight > 0) {
                canvas.drawRect(0.0f, height - this.mButtonLineHeight, getWidth(), height, this.mButtonLineBgPaint);
            }
            super.onDraw(canvas);
        }
    }

    /**
     * Walks children in the index order fixed by initView. paddingStart is a cursor that moves
     * right past each visible start-side view, and paddingEnd is a cursor that moves left past
     * each end-side view. The title container, as the last child, gets whatever lies between them.
     * Every child is centred vertically in the area below the status-bar strip.
     */
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childCount = getChildCount();
        if (childCount != 0) {
            int width = getWidth();
            int height = getHeight();
            int paddingStart = getPaddingStart();
            int paddingEnd = width - getPaddingEnd();
            int showStatusBarHeight = getShowStatusBarHeight();
            for (int index = 0; index < childCount; index++) {
                View childAt = getChildAt(index);
                int measuredHeight = childAt.getMeasuredHeight();
                int measuredWidth = childAt.getMeasuredWidth();
                if (childAt.getVisibility() != GONE) {
                    int id = childAt.getId();
                    // Example: height 216, strip 72 and a child 144 high give a top of (216 - 72 -
                    // 144) / 2 + 72 = 72.
                    int childTop = ((height - showStatusBarHeight - measuredHeight) / 2) + showStatusBarHeight;
                    int childBottom = childTop + measuredHeight;
                    if (compareView(this.mBackIcon, id) || compareView(this.mBackText, id) || compareView(this.mCloseIcon, id) || compareView(this.mLeftLinearLayout, id)) {
                        LayoutParams layoutParams = (LayoutParams) childAt.getLayoutParams();
                        int marginStart = layoutParams.getMarginStart();
                        // The right edge is clamped to the inner end edge, so a long start group
                        // cannot run past the end padding. Example: with the cursor at 90, a close
                        // icon 108 wide with margin 10 spans 100 to 208 and moves the cursor to
                        // 208.
                        int min = Math.min((paddingStart + measuredWidth) + marginStart, width - getPaddingEnd());
                        childAt.layout(paddingStart + marginStart, childTop, min, childBottom);
                        paddingStart += measuredWidth + marginStart;
                    }
                    if (compareView(this.mMoreIcon, id) || compareView(this.mRightLinearLayout, id)) {
                        LayoutParams layoutParams2 = (LayoutParams) childAt.getLayoutParams();
                        int marginStart2 = layoutParams2.getMarginStart();
                        // The start margin is subtracted from the end edge, so for end-side views
                        // it acts as the gap to the view on their right; the left edge is clamped
                        // to the start padding. Example: with width 1080 and no padding, a more
                        // icon 108 wide spans 972 to 1080 and moves the cursor to 972.
                        childAt.layout(Math.max((paddingEnd - measuredWidth) - marginStart2, getPaddingStart()), childTop, paddingEnd - marginStart2, childBottom);
                        paddingEnd -= measuredWidth + marginStart2;
                    }
                    if (compareView(this.mTitleLinearLayout, id)) {
                        // Center the title in the bar when the remaining space on both sides allows it
                        if (paddingEnd - paddingStart > measuredWidth) {
                            // Example with cursors at 208 and 972 on a 1080px bar: a 400px title
                            // has leftSpace 540 - 208 - 200 = 132 and rightSpace 972 - 540 - 200 =
                            // 232, so it is centred at 340 to 740. A 700px title has leftSpace
                            // -18, so it starts at 208 and ends at 908. When only the right side
                            // is short, the title is pushed against the end cursor instead.
                            float center = width / 2.0f;
                            float start = paddingStart;
                            float halfWidth = measuredWidth / 2.0f;
                            float leftSpace = center - start - halfWidth;
                            float rightSpace = paddingEnd - center - halfWidth;
                            if (leftSpace >= 0.0f && rightSpace >= 0.0f) {
                                paddingStart = (int) (start + leftSpace);
                                paddingEnd = paddingStart + measuredWidth;
                            } else if (leftSpace < 0.0f) {
                                paddingEnd = paddingStart + measuredWidth;
                            } else if (rightSpace < 0.0f) {
                                paddingStart = paddingEnd - measuredWidth;
                            }
                            childAt.layout(paddingStart, childTop, paddingEnd, childBottom);
                        } else if (paddingEnd > paddingStart) {
                            childAt.layout(paddingStart, childTop, paddingEnd, childBottom);
                        } else {
                            paddingStart = (width - measuredWidth) / 2;
                            paddingEnd = paddingStart + measuredWidth;
                            childAt.layout(paddingStart, childTop, paddingEnd, childBottom);
                        }
                        float titleStart = paddingStart;
                        float offset = width / 2.0f - titleStart - measuredWidth / 2.0f;
                        if (offset > 0.0f) {
                            paddingStart = (int) (titleStart + offset);
                        }
                        if (paddingStart >= paddingEnd) {
                            paddingStart = (width - measuredWidth) / 2;
                        }
                    }
                }
            }
        }
    }

    /**
     * The superclass first measures every child against the given specs. The width left for the
     * title is then the spec width minus the paddings and the horizontal space of the start-side
     * and end-side views. If the title container measured wider than that, it is measured again at
     * exactly that width, which lets its TextViews ellipsize. The bar's height is the spec height
     * plus the strip when shown, for example 144 + 72 = 216.
     */
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A GONE bar reports 0 by 0, after its children have already been measured.
        if (getVisibility() == GONE) {
            setMeasuredDimension(0, 0);
            return;
        }
        int size = MeasureSpec.getSize(widthMeasureSpec);
        int size2 = MeasureSpec.getSize(heightMeasureSpec);
        int horizontalPadding = getPaddingStart() + getPaddingEnd();
        int viewXSpace = (MeasureSpec.getSize(widthMeasureSpec) - horizontalPadding) - ((getViewXSpace(this.mBackIcon) + getViewXSpace(this.mBackText)) + getViewXSpace(this.mCloseIcon) + getViewXSpace(this.mLeftLinearLayout));
        int viewXSpace2 = viewXSpace - (getViewXSpace(this.mMoreIcon) + getViewXSpace(this.mRightLinearLayout));
        if (viewXSpace2 < this.mTitleLinearLayout.getMeasuredWidth()) {
            // A non-negative size passed to getChildMeasureSpec yields an EXACTLY spec of that
            // size. The height uses the container's MATCH_PARENT param, so it follows the incoming
            // height spec, which does not include the strip.
            this.mTitleLinearLayout.measure(getChildMeasureSpec(widthMeasureSpec, 0, viewXSpace2), getChildMeasureSpec(heightMeasureSpec, 0, this.mTitleLinearLayout.getLayoutParams().height));
        }
        setMeasuredDimension(size, size2 + getShowStatusBarHeight());
    }

    /**
     * Only a Bundle is unpacked; any other state goes straight to the superclass. Keys must match
     * those written in onSaveInstanceState, and a missing key falls back to the given default,
     * with a missing status-bar height looked up again. Restored colours appear on the next draw
     * because onDraw reloads the paints.
     */
    public void onRestoreInstanceState(Parcelable parcelable) {
        if (parcelable instanceof Bundle) {
            Bundle bundle = (Bundle) parcelable;
            super.onRestoreInstanceState(bundle.getParcelable(KEY_PARCELABLE_ORIGINAL));
            this.mPressedColor = bundle.getInt("mPressedColor", 0);
            this.mButtonLineVisibility = bundle.getInt("mButtonLineVisibility", GONE);
            this.mStatusBarColor = bundle.getInt("mStatusBarColor", 0);
            this.mBackgroundColor = bundle.getInt("mBackgroundColor", 0);
            this.mButtonLineBgColor = bundle.getInt("mLineBgColor", 0);
            this.mStatusBarHeight = bundle.getInt("mStatusBarHeight", getStatusBarHeight(getContext()));
            this.mBackCloseSpacing = bundle.getInt("mBackCloseSpacing", -1);
            this.mRightMenuMarginEnd = bundle.getInt("mRightMenuAndMoreSpacing", -1);
            this.isShowStatusBar = bundle.getBoolean("isShowStatusBar");
            return;
        }
        super.onRestoreInstanceState(parcelable);
    }

    /**
     * Wraps the FrameLayout's own state under KEY_PARCELABLE_ORIGINAL together with the bar's
     * colours, sizes and flag. The right-row end margin is stored under the key
     * mRightMenuAndMoreSpacing and the line colour under mLineBgColor, names that differ from the
     * fields.
     */
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_PARCELABLE_ORIGINAL, superState);
        bundle.putInt("mPressedColor", this.mPressedColor);
        bundle.putInt("mStatusBarHeight", this.mStatusBarHeight);
        bundle.putInt("mBackgroundColor", this.mBackgroundColor);
        bundle.putInt("mStatusBarColor", this.mStatusBarColor);
        bundle.putInt("mBackCloseSpacing", this.mBackCloseSpacing);
        bundle.putInt("mRightMenuAndMoreSpacing", this.mRightMenuMarginEnd);
        bundle.putInt("mLineBgColor", this.mButtonLineBgColor);
        bundle.putInt("mButtonLineVisibility", this.mButtonLineVisibility);
        bundle.putBoolean("isShowStatusBar", this.isShowStatusBar);
        return bundle;
    }

    /**
     * Negative values are ignored. The new margin is written into the close icon's existing
     * params, which onLayout reads when it places the icon.
     */
    public DGNavigationBar setBackCloseSpacing(int space) {
        if (space >= 0) {
            this.mBackCloseSpacing = space;
            LayoutParams layoutParams = (LayoutParams) this.mCloseIcon.getLayoutParams();
            layoutParams.setMarginStart(this.mBackCloseSpacing);
        }
        return this;
    }

    public DGNavigationBar setBackIconVisibility(boolean visible) {
        this.mBackIcon.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    public DGNavigationBar setBackText(String text) {
        this.mBackText.setText(text);
        return this;
    }

    public DGNavigationBar setBackTextColor(int color) {
        this.mBackText.setTextColor(color);
        return this;
    }

    /**
     * Unlike the XML attribute, which is read in pixels, this size is in sp, so 14 means 14sp.
     * Zero and negative sizes are ignored.
     */
    public DGNavigationBar setBackTextSize(int size) {
        if (size > 0) {
            this.mBackText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
        return this;
    }

    public DGNavigationBar setBackTextVisibility(boolean visible) {
        this.mBackText.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    /**
     * Keeps the view background and both bar colours in step; initView relies on this to zero both
     * colours before it reads the attributes. setBarBackgroundColor and setStatusBarColor each
     * change one colour without touching the view background.
     */
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        this.mBackgroundColor = color;
        this.mStatusBarColor = color;
    }

    public DGNavigationBar setBarBackgroundColor(int backgroundColor) {
        this.mBackgroundColor = backgroundColor;
        postInvalidate();
        return this;
    }

    public DGNavigationBar setCloseIconVisibility(boolean visible) {
        this.mCloseIcon.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    /**
     * Negative spacing is ignored. Existing children of both rows get new margins through the
     * private helper, following the rules setControlView uses, and rows built later read the
     * stored value.
     */
    public DGNavigationBar setCustomItemSpacing(int space) {
        if (space >= 0) {
            this.mCustomItemSpacing = space;
            setCustomItemSpacing(this.mLeftLinearLayout, true, space);
            setCustomItemSpacing(this.mRightLinearLayout, false, this.mCustomItemSpacing);
        }
        return this;
    }

    /**
     * The sp value is stored converted to pixels for items built later, while items already in the
     * rows get the same size set in sp. At density 3.0, 14 is stored as 42px, which is the same
     * size on screen.
     */
    public DGNavigationBar setCustomItemTextSize(int size) {
        if (size > 0) {
            this.mCustomItemTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
            setCustomItemTextSize(this.mLeftLinearLayout, size);
            setCustomItemTextSize(this.mRightLinearLayout, size);
        }
        return this;
    }

    /**
     * Stores the tint for rows built later and recolours current children that are not in original
     * mode; a value of 0 is stored as well.
     */
    public DGNavigationBar setCustomItemTintColor(int color) {
        this.mCustomItemTintColor = color;
        setCustomItemTintColor(this.mLeftLinearLayout, color);
        setCustomItemTintColor(this.mRightLinearLayout, color);
        return this;
    }

    public DGNavigationBar setImageEngine(IDGImageEngine imageEngine) {
        this.mImageEngine = imageEngine;
        return this;
    }

    /**
     * Replaces every item in the left row; a null or empty list hides the row.
     */
    public DGNavigationBar setLeftControl(List<MenuItem> list) {
        setControlView(this.mLeftLinearLayout, list, true);
        return this;
    }

    public DGNavigationBar setLeftControlVisibility(boolean visible) {
        this.mLeftLinearLayout.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    public DGNavigationBar setLeftMenuClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.mLeftMenuClickListener = onMenuItemClickListener;
        return this;
    }

    public DGNavigationBar setMoreIconVisibility(boolean visible) {
        this.mMoreIcon.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    public DGNavigationBar setOnBackClickListener(OnClickListener onClickListener) {
        this.mOnBackClickListener = onClickListener;
        return this;
    }

    public DGNavigationBar setOnCloseClickListener(OnClickListener onClickListener) {
        this.mOnCloseClickListener = onClickListener;
        return this;
    }

    public DGNavigationBar setOnMoreClickListener(OnClickListener onClickListener) {
        this.mOnMoreClickListener = onClickListener;
        return this;
    }

    /**
     * Replaces every item in the right row, reversing the order as setControlView describes; the
     * more icon's visibility at this moment decides the end margin of the rightmost item.
     */
    public DGNavigationBar setRightControl(List<MenuItem> list) {
        setControlView(this.mRightLinearLayout, list, false);
        return this;
    }

    public DGNavigationBar setRightControlVisibility(boolean visible) {
        this.mRightLinearLayout.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    public DGNavigationBar setRightMenuClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.mRightMenuClickListener = onMenuItemClickListener;
        return this;
    }

    /**
     * Only requests a redraw. The flag is also read by onMeasure and onLayout, which use it on
     * their next pass.
     */
    public DGNavigationBar setShowStatusBar(boolean showStatusBar) {
        this.isShowStatusBar = showStatusBar;
        postInvalidate();
        return this;
    }

    public DGNavigationBar setStatusBarColor(int statusBarColor) {
        this.mStatusBarColor = statusBarColor;
        postInvalidate();
        return this;
    }

    public DGNavigationBar setSubTitleText(CharSequence charSequence) {
        this.mSubTitleText.setText(charSequence);
        return this;
    }

    public DGNavigationBar setSubTitleTextColor(int color) {
        this.mSubTitleText.setTextColor(color);
        return this;
    }

    /**
     * Size in sp, as in setBackTextSize; zero and negative sizes are ignored.
     */
    public DGNavigationBar setSubTitleTextSize(int size) {
        if (size > 0) {
            this.mSubTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
        return this;
    }

    public DGNavigationBar setSubTitleVisibility(boolean visible) {
        this.mSubTitleText.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    /**
     * Applies one colour to the back, close and more icon tints, the back text and the title, then
     * to the custom items; the subtitle text and icon keep their own colours.
     */
    public DGNavigationBar setTintColor(int color) {
        ColorStateList tint = ColorStateList.valueOf(color);
        this.mBackIcon.setImageTintList(tint);
        this.mCloseIcon.setImageTintList(tint);
        this.mMoreIcon.setImageTintList(tint);
        this.mBackText.setTextColor(color);
        this.mTitleText.setTextColor(color);
        setCustomItemTintColor(color);
        return this;
    }

    public DGNavigationBar setTitleText(CharSequence charSequence) {
        this.mTitleText.setText(charSequence);
        return this;
    }

    public DGNavigationBar setTitleTextColor(int color) {
        this.mTitleText.setTextColor(color);
        return this;
    }

    /**
     * Size in sp; zero and negative sizes are ignored.
     */
    public DGNavigationBar setTitleTextSize(int size) {
        if (size > 0) {
            this.mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
        return this;
    }

    public DGNavigationBar setTitleVisibility(boolean visible) {
        this.mTitleText.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    /**
     * Null-safe id match that onLayout uses to sort children into the start side, the end side or
     * the title.
     */
    private boolean compareView(View view, int viewId) {
        return view != null && view.getId() == viewId;
    }

    /**
     * Keeps the margin rules of setControlView. In the left row every child but the last gets an
     * end margin; in the right row every child but index 0, the leftmost, gets a start margin. The
     * right row's extra end margin is left unchanged.
     */
    private void setCustomItemSpacing(LinearLayout linearLayout, boolean left, int space) {
        if (linearLayout != null) {
            int childCount = linearLayout.getChildCount();
            int index = 0;
            while (index < childCount) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linearLayout.getChildAt(index).getLayoutParams();
                if (left) {
                    layoutParams.setMarginEnd(index == childCount - 1 ? 0 : space);
                } else {
                    layoutParams.setMarginStart(index == 0 ? 0 : space);
                }
                index++;
            }
        }
    }

    /**
     * Sets the size of existing TextView children in sp.
     */
    private void setCustomItemTextSize(ViewGroup viewGroup, int size) {
        if (viewGroup != null || size > 0) {
            int childCount = viewGroup.getChildCount();
            for (int index = 0; index < childCount; index++) {
                View childAt = viewGroup.getChildAt(index);
                if (childAt instanceof TextView) {
                    ((TextView) childAt).setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
                }
            }
        }
    }

    /**
     * Only children tagged with a MenuItem that is not in original mode change. Text children get
     * the colour directly, and image children get it as a tint list.
     */
    private void setCustomItemTintColor(LinearLayout linearLayout, int color) {
        int childCount = linearLayout.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View childAt = linearLayout.getChildAt(index);
            if ((childAt.getTag() instanceof MenuItem) && !((MenuItem) childAt.getTag()).isOriginalMode()) {
                if (childAt instanceof TextView) {
                    ((TextView) childAt).setTextColor(color);
                } else if (childAt instanceof ImageView) {
                    ((ImageView) childAt).setImageTintList(ColorStateList.valueOf(color));
                }
            }
        }
    }

    /**
     * When no default style attribute is given, the page theme id from DGUIKit is used in its
     * place.
     */
    public DGNavigationBar(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr == 0 ? DGUIKit.getInstance().getPageThemeId() : defStyleAttr);
        initView(attributeSet);
    }

    /**
     * Applies the same default-style substitution as the three-argument constructor.
     */
    public DGNavigationBar(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr == 0 ? DGUIKit.getInstance().getPageThemeId() : defStyleAttr, defStyleRes);
        initView(attributeSet);
    }

    /**
     * Takes a string resource id instead of text.
     */
    public DGNavigationBar setTitleText(int resId) {
        this.mTitleText.setText(resId);
        return this;
    }

    /**
     * Passes the attributes on without the DGUIKit page theme substitution that the three- and
     * four-argument constructors apply.
     */
    public DGNavigationBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(attributeSet);
    }
}

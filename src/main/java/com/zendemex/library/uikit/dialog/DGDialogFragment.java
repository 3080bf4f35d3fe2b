/*
 * A configurable modal dialog built on DialogFragment, with two layouts: a prompt with an optional
 * icon, title, content and a row or stack of buttons, or a banner image with a close button. A
 * Builder collects settings and build() parcels them into the fragment's arguments as a
 * DGDialogConfig; listeners are copied straight onto the fragment. onCreateView inflates the
 * layout, reads the config back (saved state first, then arguments) and fills the views through
 * initDialog. onStart then sizes and styles the dialog window through initBackground. showDialog
 * adds the fragment with a synchronous commit that allows state loss, and hideDialog dismisses it
 * in the matching way.
 */
package com.zendemex.library.uikit.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.zendemex.library.uikit.R;
import com.zendemex.library.uikit.base.DGLottieView;
import com.zendemex.library.uikit.utils.DGDisplayHelper;
import com.zendemex.library.uikit.utils.DGResource;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/**
 * The shown code reads settings only from mConfig and the listener fields. mConfig must be
 * non-null once onCreateView has run, because the click handlers and initBackground read it
 * without a null check.
 */
public class DGDialogFragment extends DialogFragment {
    public static final String FRAGMENT_TAG = "DGDialogFragment";
    /**
     * Bundle key used both for the build() arguments and for onSaveInstanceState, so a recreated
     * fragment gets the config back under the same key.
     */
    private static final String DG_DIALOG_CONFIG = "dg_dialog_config";

    /**
     * Button ids that the click handler in initButtons compares against, to route a tap to the
     * positive or negative listener as well as the general one.
     */
    private static final String DG_CONTROL_POSITIVE = "dg_control_positive";
    private static final String DG_CONTROL_NEGATIVE = "dg_control_negative";
    private LinearLayout llControl;
    /**
     * Rich content set through setContentCharSequence. When non-null it is shown instead of
     * mConfig.content, and links in it become clickable.
     */
    private CharSequence mContentCharSequence;
    private View.OnClickListener mOnBannerClickListener;
    private IDGDialogControlListener mIDGDialogControlListener;
    private View.OnClickListener mOnCloseClickListener;
    private IDGDialogControlListener mPositiveControlListener;
    private IDGDialogControlListener mNegativeControlListener;
    /**
     * True only when showDialog's commitNowAllowingStateLoss succeeded. hideDialog reads it to
     * pick dismissAllowingStateLoss over dismiss.
     */
    private boolean isShowCommitNowAllowingStateLoss;
    private DGDialogConfig mConfig;
    /**
     * Set by the close and banner click handlers before they dismiss. The dismiss listener in
     * initBannerBackground reads it so that a close is not reported twice.
     */
    private boolean isViewClicked;
    private ScrollView svContent;
    private TextView tvContent;
    private TextView tvTitle;
    private ImageView ivClose;
    private ImageView ivLabel;
    private DGLottieView lavIcon;
    private DGLottieView lavBanner;
    private CardView cvBanner;
    private LinearLayout llContent;
    private LinearLayout llContainer;
    private View vHorizontalLine;

    /**
     * Entry point for callers. Settings go on the returned Builder, and build() produces the
     * fragment.
     */
    public static Builder create() {
        return new Builder();
    }

    /**
     * Builds one single-line button whose text is cut in the middle when too long. Its background
     * is a RippleDrawable. The content layer is a rounded shape filled with bgColor, and a mask of
     * the same shape bounds the ripple. The ripple color comes from a state list: highlightBgColor
     * when pressed, focused or activated, and bgColor otherwise.
     */
    private TextView createButton(DGDialogConfig.Button button, float leftButtonRadius, float rightButtonRadius) {
        TextView view = new TextView(getContext());

        view.setMaxLines(1);
        view.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setText(button.text);
        // A non-zero colorInt wins over the color string. Because the check is against 0, a
        // colorInt of 0 can't be chosen this way and falls through to the string or its default.
        if (button.colorInt != 0) {
            view.setTextColor(button.colorInt);
        } else {
            view.setTextColor(DGResource.getColor(button.color, "#2163E0"));
        }
        view.setGravity(Gravity.CENTER);

        // ColorStateList matches the first state set that applies, so the empty set must stay last
        // to act as the default.
        int[][] states = new int[][]{
            new int[]{android.R.attr.state_pressed},
            new int[]{android.R.attr.state_focused},
            new int[]{android.R.attr.state_activated},
            new int[]{},
        };
        int iBg = DGResource.getColor(button.bgColor, "#FFFFFF");
        int hBg = DGResource.getColor(button.highlightBgColor, "#E8E8E8");
        int[] colors = new int[]{
            hBg, hBg, hBg, iBg,
        };
        ColorStateList csl = new ColorStateList(states, colors);
        // RoundRectShape takes x/y radius pairs for top-left, top-right, bottom-right and
        // bottom-left. Only the bottom corners are rounded here: bottom-right uses
        // rightButtonRadius and bottom-left uses leftButtonRadius, so the buttons fit the dialog's
        // rounded bottom edge.
        float[] outerR = new float[]{0, 0, 0, 0, rightButtonRadius, rightButtonRadius, leftButtonRadius, leftButtonRadius};
        RoundRectShape rr = new RoundRectShape(outerR, null, null);
        ShapeDrawable sd = new ShapeDrawable();
        sd.setShape(rr);
        sd.getPaint().setColor(iBg);
        sd.getPaint().setStyle(Paint.Style.FILL);
        ShapeDrawable mask = new ShapeDrawable();
        mask.setShape(rr);
        mask.getPaint().setColor(hBg);
        mask.getPaint().setStyle(Paint.Style.FILL);
        view.setBackground(new RippleDrawable(csl, sd, mask));

        return view;
    }

    /**
     * Plain colored View used as a separator. Its size comes from the LayoutParams passed to
     * addView in initButtons.
     */
    private View createLine(int color) {
        View view = new View(getContext());
        view.setBackgroundColor(color);
        return view;
    }

    /**
     * The window styling is chosen by whether bannerImage is empty, while initDialog chooses the
     * content layout by style. The two are separate checks, and both must agree for a banner
     * dialog to be laid out and styled as one.
     */
    private void initBackground() {
        if (TextUtils.isEmpty(mConfig.bannerImage)) {
            initNormalBackground();
        } else {
            initBannerBackground();
        }
    }

    /**
     * Two-pass banner load. The first pass sizes lavBanner to the configured width and height
     * (falling back to the max values when those are not positive) and loads the bitmap to learn
     * its size. The listener then fits that size into the screen and max limits, and posts
     * initBannerWithSize to load the image again at the final size. Nothing happens when the
     * fragment has no context.
     */
    @SuppressLint("CheckResult")
    private void initBanner(String bannerImage) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        int width = mConfig.width;
        if (width <= 0) {
            width = mConfig.maxWidth;
        }
        int height = mConfig.height;
        if (height <= 0) {
            height = mConfig.maxHeight;
        }
        lavBanner.getLayoutParams().width = width;
        lavBanner.getLayoutParams().height = height;
        cvBanner.setVisibility(View.VISIBLE);
        ivClose.setVisibility(View.VISIBLE);
        // The listener returns false in both callbacks, so Glide still delivers the first-pass
        // bitmap into lavBanner. A failed load leaves the banner at its first-pass size.
        Glide.with(context)
            .asBitmap()
            .load(bannerImage)
            .listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    // The configured width and height win over the bitmap's own size when they are
                    // positive.
                    int originWidth = 0, originHeight = 0, newWidth = 0, newHeight = 0;
                    if (mConfig.width > 0) {
                        originWidth = mConfig.width;
                    } else {
                        originWidth = resource.getWidth();
                    }
                    if (mConfig.height > 0) {
                        originHeight = mConfig.height;
                    } else {
                        originHeight = resource.getHeight();
                    }
                    // 56dp is kept out of the height budget. initBannerWithSize adds the same 56dp
                    // back to the window height.
                    int top = DGResource.dip2px(56);
                    newHeight = DGDisplayHelper.getScreenHeight() - top;
                    // The max height only limits the budget when it is larger than the 56dp top
                    // space.
                    if (mConfig.maxHeight - top > 0) {
                        newHeight = Math.min(newHeight, mConfig.maxHeight - top);
                    }
                    newWidth = DGDisplayHelper.getScreenWidth();
                    if (mConfig.maxWidth > 0) {
                        newWidth = Math.min(newWidth, mConfig.maxWidth);
                    }
                    // Scales down only when the budget is smaller than the source in either
                    // dimension. Both ratios are taken before the clamping, and the dimension with
                    // the larger ratio is shrunk by the smaller one. Example: source 1000x1500,
                    // budget 864x984 gives hR 0.656 and wR 0.864. The size clamps to 864x984, and
                    // because hR < wR the width becomes (int)(864*0.656) = 566, so the result is
                    // 566x984.
                    if (newHeight < originHeight || newWidth < originWidth) {
                        // A zero source size would divide by zero, so in that case the budget is
                        // used unscaled.
                        if (originHeight > 0 && originWidth > 0) {
                            float hR = newHeight * 1.0f / originHeight;
                            float wR = newWidth * 1.0f / originWidth;
                            newWidth = Math.min(newWidth, originWidth);
                            newHeight = Math.min(newHeight, originHeight);
                            if (hR > wR) {
                                newHeight = (int) (newHeight * wR);
                            } else if (hR < wR) {
                                newWidth = (int) (newWidth * hR);
                            }
                        }
                    }
                    int finalNewWidth = newWidth;
                    int finalNewHeight = newHeight;
                    // Posted to the view's queue so that the resize and second load run after this
                    // Glide callback has returned.
                    lavBanner.post(() -> {
                        initBannerWithSize(finalNewWidth, finalNewHeight, bannerImage);
                    });
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    return false;
                }
            })
            .into(lavBanner);
    }

    /**
     * Styles the window for a banner dialog: it clears the window background, sets the width and
     * dim amount, and installs a dismiss listener. isViewClicked is reset here, so each onStart
     * begins with no view tap recorded.
     */
    private void initBannerBackground() {
        Dialog dialog = getDialog();
        isViewClicked = false;
        int maskColor = DGResource.getColor(mConfig.maskColor, "#59000000");
        if (dialog != null) {
            // 取消 window 背景
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(null);

            WindowManager.LayoutParams params = window.getAttributes();

            // Width rule: maxWidth capped at the screen width, or MATCH_PARENT when maxWidth is
            // not positive, then capped again by a positive width. Example: maxWidth 864, screen
            // 1080, width 600 gives 600. The _width > 0 check keeps MATCH_PARENT from being
            // replaced.
            int _width = mConfig.maxWidth;
            if (_width > 0) {
                int screenWidth = DGDisplayHelper.getScreenWidth(getContext());
                _width = Math.min(_width, screenWidth);
            } else {
                _width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            if (mConfig.width > 0 && _width > 0) {
                _width = Math.min(mConfig.width, _width);
            }
            params.width = _width;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            // 设置左右 margin
            params.horizontalMargin = 0;
            params.verticalMargin = 0;
            // 设置偏移
            params.y = mConfig.contentTopOffset;
            // 设置遮罩
            params.dimAmount = DGResource.alpha(maskColor);
            // Zero decor padding together with zero margins lets the window width set above be the
            // content width.
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setAttributes(params);
            // This reports a close through the close listener when the dialog is dismissed other
            // than by tapping close or the banner, for example by back or a mask tap. A tap on
            // either view sets isViewClicked, so it is not reported twice. It takes the place of
            // the fragment's own listener, so it hands the dismiss on to the fragment, which then
            // removes itself.
            dialog.setOnDismissListener((dismissed) -> {
                if (!isViewClicked && mOnCloseClickListener != null) {
                    mOnCloseClickListener.onClick(getView());
                }
                onDismiss(dismissed);
            });
        }
    }

    /**
     * Second pass of the banner load. It resizes the window to the fitted size plus the 56dp top
     * space, sizes lavBanner and the card to match, and loads the image at exactly newWidth x
     * newHeight. A fitted size of 0 leaves the card at WRAP_CONTENT.
     */
    private void initBannerWithSize(int newWidth, int newHeight, String bannerImage) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        Dialog dialog = getDialog();
        if (dialog != null) {
            int top = DGResource.dip2px(56);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = newWidth;
            // Example: a fitted height of 984 with 56dp equal to 168px gives a window height of
            // 1152.
            params.height = top + newHeight;

            window.setAttributes(params);
        }
        ViewGroup.LayoutParams layoutParams = lavBanner.getLayoutParams();
        layoutParams.width = newWidth;
        layoutParams.height = newHeight;
        lavBanner.setLayoutParams(layoutParams);
        cvBanner.setRadius(mConfig.cornerRadius);
        cvBanner.getLayoutParams().height = newHeight > 0 ? newHeight : ViewGroup.LayoutParams.WRAP_CONTENT;
        cvBanner.getLayoutParams().width = newWidth > 0 ? newWidth : ViewGroup.LayoutParams.WRAP_CONTENT;

        // The FitCenter transform is applied both to static images and, through
        // WebpDrawableTransformation, to animated WebP frames, so both kinds fit the override size
        // the same way.
        FitCenter contentTransform = new FitCenter();
        RequestBuilder<Drawable> builder = Glide.with(context)
            .load(bannerImage)
            .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(contentTransform));

        builder.override(newWidth, newHeight)
            .transform(contentTransform)
            .into(lavBanner);
    }

    /**
     * Rebuilds the button area from scratch, so a second call doesn't duplicate buttons. With no
     * buttons the row and the line above it are hidden. Up to two buttons sit side by side with
     * weight 1 each and vertical separators between them. Three or more are stacked full width,
     * with a horizontal separator before each button, including the first.
     */
    private void initButtons(int buttonHeight, DGDialogConfig.Button[] buttons) {
        llControl.removeAllViews();
        if (buttons == null || buttons.length == 0) {
            llControl.setVisibility(View.GONE);
            vHorizontalLine.setVisibility(View.GONE);
            return;
        }
        llControl.setVisibility(View.VISIBLE);

        LinearLayout.LayoutParams lineParams;
        LinearLayout.LayoutParams layoutParams;
        int lineWidth = DGResource.dip2px(0.5f);
        int lineColor = DGResource.getColor(mConfig.separatorColor, "#EBEBEB");
        // In the stacked layout vHorizontalLine is hidden, and the separator added before the
        // first button takes its place.
        if (buttons.length > 2) {
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                buttonHeight);
            lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lineWidth);
            vHorizontalLine.setVisibility(View.GONE);
            llControl.setOrientation(LinearLayout.VERTICAL);
            // 垂直 orientation 需要添加分隔线
            llControl.addView(createLine(lineColor), lineParams);
        } else {
            layoutParams = new LinearLayout.LayoutParams(0,
                buttonHeight, 1);
            lineParams = new LinearLayout.LayoutParams(lineWidth,
                buttonHeight);
            vHorizontalLine.setVisibility(View.VISIBLE);
            llControl.setOrientation(LinearLayout.HORIZONTAL);
        }
        vHorizontalLine.setBackgroundColor(lineColor);
        float radius = mConfig.cornerRadius;
        int length = buttons.length;
        // Corner choice per button. Side by side, the first button gets the bottom-left radius and
        // the last gets the bottom-right radius, so a single button gets both. Stacked, only the
        // last button gets either, and it gets both. Example with two side-by-side buttons: index
        // 0 is rounded at the bottom-left and index 1 at the bottom-right.
        for (int i = 0; i < length; i++) {
            float btnLeftRadius = 0;
            float btnRightRadius = 0;
            int orientation = llControl.getOrientation();
            if (orientation == LinearLayout.HORIZONTAL && i == 0
                || orientation == LinearLayout.VERTICAL && i == length - 1) {
                btnLeftRadius = radius;
            }
            if (i == length - 1) {
                btnRightRadius = radius;
            }
            // Separators go between buttons. Combined with the leading line in the stacked case, n
            // buttons get n-1 separators side by side and n separators stacked.
            if (i > 0) {
                llControl.addView(createLine(lineColor), lineParams);
            }
            DGDialogConfig.Button btn = buttons[i];
            TextView btnView = createButton(btn, btnLeftRadius, btnRightRadius);
            final int _i = i;
            // Order on tap: dismiss first when autoDismiss is set, then the general listener, then
            // the positive or negative listener if the button's id matches. A button with another
            // id reaches only the general listener. The dialog fragment itself is passed to each
            // listener.
            btnView.setOnClickListener((view) -> {
                if (mConfig.autoDismiss) {
                    hideDialog();
                }
                if (mIDGDialogControlListener != null) {
                    mIDGDialogControlListener.onClick(_i, btn, this);
                }

                if (TextUtils.equals(DG_CONTROL_POSITIVE, btn.id)) {
                    if (mPositiveControlListener != null) {
                        mPositiveControlListener.onClick(_i, btn, this);
                    }
                }
                if (TextUtils.equals(DG_CONTROL_NEGATIVE, btn.id)) {
                    if (mNegativeControlListener != null) {
                        mNegativeControlListener.onClick(_i, btn, this);
                    }
                }
            });

            llControl.addView(btnView, layoutParams);
        }
    }

    /**
     * Returns without filling any view when no config was found, leaving the inflated layout as it
     * is.
     */
    private void initDialog() {
        if (mConfig == null) {
            return;
        }
        // setCancelable controls both back-press and outside-touch cancellation of the dialog.
        setCancelable(mConfig.maskClosable);
        // style 为 1 时显示 banner 样式
        if (mConfig.style == DGDialogConfig.Style.BANNER) {
            // The banner path never sets llContainer to VISIBLE. Its layout-change listener in
            // initNormalBackground is added only when llContainer is visible.
            initBanner(mConfig.bannerImage);
        } else {
            llContainer.setVisibility(View.VISIBLE);
            initPrompt();
            initIcon(mConfig.icon, mConfig.iconRes, mConfig.iconWidth, mConfig.iconHeight);
            initButtons(mConfig.buttonHeight, mConfig.buttons);
        }
    }

    /**
     * Shows an image above the text only when both sizes are positive and either a resource id or
     * a path is given. When both are given, iconRes is loaded rather than the path. With no title
     * and no content the icon has no bottom gap.
     */
    private void initIcon(String icon, int iconRes, int iconWidth, int iconHeight) {
        Context context = getContext();
        // Both sides of this non-short-circuit | are plain comparisons, so the result is the same
        // as with ||.
        if (context == null || iconWidth <= 0 | iconHeight <= 0) {
            return;
        }
        if (TextUtils.isEmpty(icon) && iconRes == 0) {
            return;
        }
        lavIcon.setVisibility(View.VISIBLE);
        boolean isOnlyIcon = TextUtils.isEmpty(mConfig.content) && TextUtils.isEmpty(mConfig.title);
        int iconBottomMargin = isOnlyIcon ? 0 : mConfig.iconTextSpacing;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lavIcon.getLayoutParams();
        layoutParams.bottomMargin = iconBottomMargin;
        // The effective limit is the smaller of a positive width and maxWidth. Example: width 600
        // and maxWidth 864 give 600.
        int dialogWith = mConfig.width;
        int maxWidth = mConfig.maxWidth;
        if (dialogWith > 0) {
            maxWidth = Math.min(dialogWith, maxWidth);
        }

        FitCenter contentTransform = new FitCenter();
        GranularRoundedCorners topRound = null;
        // An icon at least as wide as the dialog limit is stretched across it with its height left
        // to wrap. Example: limit 864 and iconWidth 900 give a layout width of 865. If the icon is
        // the only content, its top corners are rounded with the dialog's radius and its bottom
        // corners are left square.
        if (maxWidth <= iconWidth && maxWidth > 0) {
            layoutParams.width = maxWidth + 1;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            int topRadius = mConfig.cornerRadius;
            if (isOnlyIcon) {
                topRound = new GranularRoundedCorners(topRadius, topRadius, 0, 0);
            }
        } else {
            layoutParams.width = iconWidth;
            layoutParams.height = iconHeight;
        }
        lavIcon.setLayoutParams(layoutParams);

        Object model = iconRes != 0 ? iconRes : icon;
        RequestBuilder<Drawable> builder = Glide.with(context)
            .load(model)
            .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(contentTransform));
        if (topRound != null) {
            builder.transform(contentTransform, topRound)
                .into(lavIcon);
        } else {
            builder.transform(contentTransform)
                .into(lavIcon);
        }
    }

    /**
     * Styles the window for a prompt dialog. It fills and rounds llContainer with backgroundColor,
     * clears the window background and animations, sets the size, offset and dim amount, and caps
     * the height when content grows. Unlike the banner path, it installs no dismiss listener.
     */
    private void initNormalBackground() {
        llContainer.setBackground(DGResource.createRectangleDrawable(DGResource.getColor(mConfig.backgroundColor, Color.WHITE), mConfig.cornerRadius));
        int maskColor = DGResource.getColor(mConfig.maskColor, "#59000000");
        Dialog dialog = getDialog();
        if (dialog != null) {
            // 取消 window 背景
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(null);
            window.setWindowAnimations(0);

            WindowManager.LayoutParams params = window.getAttributes();

            // Same width rule as the banner path. With the Builder defaults (width MATCH_PARENT,
            // maxWidth at 80% of a 1080px screen) the window is 864px wide.
            int _width = mConfig.maxWidth;
            if (_width > 0) {
                int screenWidth = DGDisplayHelper.getScreenWidth(getContext());
                _width = Math.min(_width, screenWidth);
            } else {
                _width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            if (mConfig.width > 0 && _width > 0) {
                _width = Math.min(mConfig.width, _width);
            }
            // The height stays WRAP_CONTENT unless both height and the screen-capped maxHeight are
            // positive. The Builder default height is MATCH_PARENT, which is negative, so by
            // default the window wraps and only the layout listener below enforces maxHeight.
            int _height = ViewGroup.LayoutParams.WRAP_CONTENT;
            int maxHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (mConfig.maxHeight > 0) {
                maxHeight = Math.min(mConfig.maxHeight, DGDisplayHelper.getScreenHeight(getContext()));
            }
            if (mConfig.height > 0 && maxHeight > 0) {
                _height = Math.min(mConfig.height, maxHeight);
            }
            params.width = _width;
            params.height = _height;

            // 设置左右 margin
            params.horizontalMargin = 0;
            // contentTopOffset is applied negated here, while initBannerBackground applies it as
            // is.
            params.verticalMargin = 0;
            // 设置偏移
            params.y = -mConfig.contentTopOffset;
            // 设置遮罩
            params.dimAmount = DGResource.alpha(maskColor);
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setAttributes(params);

            // 内容高度超过最大高度时，限制窗口高度
            if (llContainer.getVisibility() == View.VISIBLE) {
                final int finalMaxHeight = maxHeight;
                // Runs on every layout of llContainer. Once the content is taller than the cap,
                // the window height is pinned to the cap through the captured params. Nothing here
                // sets it back to WRAP_CONTENT.
                llContainer.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                    int newHeight = v.getHeight();
                    if (finalMaxHeight > 0 && newHeight > finalMaxHeight) {
                        params.height = finalMaxHeight;
                        window.setAttributes(params);
                    }
                });
            }

        }
    }

    /**
     * Fills the text part of the prompt: header padding, title, content, and the label icon.
     */
    private void initPrompt() {
        int _t = mConfig.headerPaddingTop;
        // Integer.MIN_VALUE 表示按是否有标题自动计算顶部间距
        if (_t == Integer.MIN_VALUE) {
            _t = DGResource.dip2px(TextUtils.isEmpty(mConfig.title) ? 30 : 25);
        }
        llContent.setPadding(
            mConfig.headerPaddingLeft,
            _t,
            mConfig.headerPaddingRight,
            mConfig.headerPaddingBottom
        );
        // The content is centered when there is no title and start-aligned when a title is shown.
        // When a title is shown, the content also gets titleContentSpacing as its top gap.
        int gravity = Gravity.CENTER;
        int topPadding = 0;
        // The char sequence counts as content even when it is empty, because only null is checked.
        boolean hasContentData = !TextUtils.isEmpty(mConfig.content) || mContentCharSequence != null;
        if (TextUtils.isEmpty(mConfig.title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            gravity = Gravity.START;
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(mConfig.title);
            tvTitle.setTextColor(DGResource.getColor(mConfig.titleColor, "#171819"));
            topPadding = mConfig.titleContentSpacing;
        }

        if (hasContentData) {
            tvContent.setVisibility(View.VISIBLE);
            String defaultColor = "#171819";
            // A title or an icon path switches the content's default color to the secondary one.
            // An icon given only by resource id doesn't switch it.
            if (!TextUtils.isEmpty(mConfig.title) || !TextUtils.isEmpty(mConfig.icon)) {
                defaultColor = "#656C74";
            }
            tvContent.setGravity(gravity);
            tvContent.setTextColor(DGResource.getColor(mConfig.contentColor, defaultColor));
            tvContent.setText(mContentCharSequence != null ? mContentCharSequence : mConfig.content);
            // LinkMovementMethod is needed for ClickableSpans in the char sequence to respond to
            // taps. Plain string content doesn't get it.
            if (mContentCharSequence != null) {
                tvContent.setMovementMethod(LinkMovementMethod.getInstance());
            }
            svContent.setPadding(0, topPadding, 0, 0);
        } else {
            svContent.setVisibility(View.GONE);
        }

        // The label icon is only ever shown here, never hidden, so a resource id of 0 leaves it in
        // its inflated state.
        if (mConfig.labelIconRes != 0) {
            ivLabel.setImageResource(mConfig.labelIconRes);
            ivLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing when the fragment has no activity or the activity is finishing. It dismisses
     * with state loss allowed only if the matching show did so. If that throws, it falls back to a
     * plain dismiss, whose own exception is not caught.
     */
    public void hideDialog() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        try {
            if (isShowCommitNowAllowingStateLoss) {
                super.dismissAllowingStateLoss();
            } else {
                super.dismiss();
            }
        } catch (Exception e) {
            super.dismiss();
        }
    }

    /**
     * View references must be bound before the click handlers and initDialog run, because both use
     * them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dg_ui_dialog_fragment, container);
        llContainer = view.findViewById(R.id.ll_container);
        llContent = view.findViewById(R.id.ll_content);
        svContent = view.findViewById(R.id.sv_content);
        tvTitle = view.findViewById(R.id.tv_title);
        tvContent = view.findViewById(R.id.tv_content);
        llControl = view.findViewById(R.id.ll_control);
        lavIcon = view.findViewById(R.id.lav_icon);
        ivLabel = view.findViewById(R.id.iv_label);
        ivClose = view.findViewById(R.id.iv_close);
        lavBanner = view.findViewById(R.id.lav_banner);
        cvBanner = view.findViewById(R.id.cv_banner);
        vHorizontalLine = view.findViewById(R.id.v_horizontal);

        // isViewClicked is set before hideDialog so that the dismiss listener installed for
        // banners sees the tap and skips its own close report. When autoDismiss is off, the close
        // listener still fires but the dialog stays open.
        ivClose.setOnClickListener((v) -> {
            isViewClicked = true;
            if (mConfig.autoDismiss) {
                hideDialog();
            }
            if (mOnCloseClickListener != null) {
                mOnCloseClickListener.onClick(v);
            }
        });
        lavBanner.setOnClickListener((v) -> {
            isViewClicked = true;
            if (mConfig.autoDismiss) {
                hideDialog();
            }
            if (mOnBannerClickListener != null) {
                mOnBannerClickListener.onClick(v);
            }
        });
        // Saved state wins over arguments, so a recreated fragment uses the config it saved, or
        // the argument bundle when nothing was saved.
        Bundle bundle = savedInstanceState;
        if (bundle == null) {
            bundle = getArguments();
        }
        if (bundle != null) {
            if (bundle.containsKey(DG_DIALOG_CONFIG)) {
                mConfig = bundle.getParcelable(DG_DIALOG_CONFIG);
            }
        }
        initDialog();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the config is saved. The content char sequence and every listener live only in
        // fields, so they are null in a recreated fragment.
        outState.putParcelable(DG_DIALOG_CONFIG, mConfig);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window styling waits until onStart, when the dialog window exists, and it runs again on
        // every start.
        initBackground();
    }

    /**
     * Must be called before the view is created, because initPrompt reads it once from
     * onCreateView.
     */
    public void setContentCharSequence(CharSequence charSequence) {
        this.mContentCharSequence = charSequence;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // When manager.isStateSaved() returns true, the call returns without showing anything. Any
            // exception from showing is logged rather than rethrown.
            if (manager.isStateSaved()) {
                return;
            }
            super.show(manager, tag);
        } catch (Exception e) {
            Log.e(FRAGMENT_TAG, "显示弹框失败" + e.getMessage());
        }
    }

    /**
     * Only a FragmentActivity has a support FragmentManager. Any other Activity is ignored and
     * nothing is shown.
     */
    public void showDialog(Activity activity, String tag) {
        if (activity instanceof FragmentActivity) {
            showDialog(((FragmentActivity) activity).getSupportFragmentManager(), tag);
        }
    }

    /**
     * Adds the fragment itself instead of going through show(), so the commit can be synchronous
     * and tolerate a saved state. Before that, it sets DialogFragment's private dismissed and
     * shown flags the same way show() would.
     */
    public void showDialog(FragmentManager manager, String tag) {
        isShowCommitNowAllowingStateLoss = false;
        try {
            // 通过反射重置弹框的关闭/显示状态
            Field field = DialogFragment.class.getDeclaredField("mDismissed");
            field.setAccessible(true);
            field.set(this, false);
            field = DialogFragment.class.getDeclaredField("mShownByMe");
            field.setAccessible(true);
            field.set(this, true);

            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitNowAllowingStateLoss();
            // Set only after the commit succeeds, so a failure leaves the plain dismiss path
            // selected in hideDialog.
            isShowCommitNowAllowingStateLoss = true;
        } catch (Exception e) {
            // The fallback show() returns without showing when the state is saved, and it logs its
            // own exceptions.
            try {
                show(manager, tag);
            } catch (IllegalStateException ex) {
                Log.e(FRAGMENT_TAG, "显示弹框失败" + e.getMessage());
            }
        }
    }

    /**
     * Mutable holder for all settings, turned into a DGDialogConfig by build(). Setters taking
     * Integer ignore null and keep the current value. Defaults that depend on screen size are
     * computed when the Builder is created.
     */
    public static class Builder {
        public boolean autoDismiss = true;
        public int cornerRadius = DGResource.dip2px(8);
        public int contentTopOffset;
        public String backgroundColor = "#FFFFFF";
        public String maskColor = "#59000000";
        public String separatorColor = "#EBEBEB";
        public int zIndex = 1;
        /**
         * MATCH_PARENT is negative, so the sizing code treats these defaults as unset, because it
         * only uses width or height when they are greater than 0.
         */
        public int width = ViewGroup.LayoutParams.MATCH_PARENT;
        public int height = ViewGroup.LayoutParams.MATCH_PARENT;
        /**
         * Example: on a 1080x2340 screen the defaults are maxWidth 864 and maxHeight 1404.
         */
        public int maxHeight = (int) (DGDisplayHelper.getScreenHeight() * 0.6f);
        public int maxWidth = (int) (DGDisplayHelper.getScreenWidth() * 0.8f);
        public int headerPaddingLeft = DGResource.dip2px(25);
        public int headerPaddingRight = DGResource.dip2px(25);
        /**
         * A sentinel that initPrompt replaces with 30dp when there is no title and 25dp when there
         * is one.
         */
        public int headerPaddingTop = Integer.MIN_VALUE;
        public int headerPaddingBottom = DGResource.dip2px(20);
        public int titleContentSpacing = DGResource.dip2px(15);
        public int iconTextSpacing = DGResource.dip2px(10);
        public int style;
        public String title;
        public String titleColor = "#171819";
        public String contentColor = "#171819";
        public String content;
        public int buttonHeight = DGResource.dip2px(50);
        public List<DGDialogConfig.Button> buttons;
        public DGDialogConfig.Button positiveButton;
        public DGDialogConfig.Button negativeButton;
        public boolean maskClosable;
        public int labelIconRes;
        public String icon;
        public int iconRes;
        public int iconWidth;
        public int iconHeight;
        public String bannerImage;
        public IDGDialogControlListener mIDGDialogControlListener;
        public View.OnClickListener mOnBannerClickListener;
        public View.OnClickListener mOnCloseClickListener;
        public IDGDialogControlListener mPositiveControlListener;
        public IDGDialogControlListener mNegativeControlListener;

        /**
         * Settings travel in the argument bundle and survive recreation. The listeners are copied
         * to the fragment's fields and do not.
         */
        public DGDialogFragment build() {
            Bundle bundle = new Bundle();
            bundle.putParcelable(DG_DIALOG_CONFIG, new DGDialogConfig(this));
            DGDialogFragment fragment = new DGDialogFragment();
            fragment.setArguments(bundle);
            fragment.mIDGDialogControlListener = this.mIDGDialogControlListener;
            fragment.mOnBannerClickListener = this.mOnBannerClickListener;
            fragment.mOnCloseClickListener = this.mOnCloseClickListener;
            fragment.mPositiveControlListener = this.mPositiveControlListener;
            fragment.mNegativeControlListener = this.mNegativeControlListener;
            return fragment;
        }

        public Builder setAutoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public Builder setBackgroundColor(String backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder setBannerClickListener(View.OnClickListener onClickListener) {
            this.mOnBannerClickListener = onClickListener;
            return this;
        }

        public Builder setBannerImage(String bannerImage) {
            this.bannerImage = bannerImage;
            return this;
        }

        /**
         * The varargs array is cloned before wrapping, so later changes to the caller's array
         * don't show up in the list. An empty call leaves the existing buttons unchanged.
         */
        public Builder setButton(DGDialogConfig.Button... buttons) {
            if (buttons.length > 0) {
                this.buttons = Arrays.asList(buttons.clone());
            }
            return this;
        }

        /**
         * Stores the given list as is, null included.
         */
        public Builder setButton(List<DGDialogConfig.Button> buttonList) {
            this.buttons = buttonList;
            return this;
        }

        public Builder setButtonHeight(Integer height) {
            if (height != null) {
                this.buttonHeight = height;
            }
            return this;
        }

        public Builder setCloseClickListener(View.OnClickListener onClickListener) {
            this.mOnCloseClickListener = onClickListener;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        /**
         * Resolves the string through DGResource when called, so the text is fixed before build().
         */
        public Builder setContent(int titleRes) {
            this.content = DGResource.getString(titleRes);
            return this;
        }

        public Builder setContentColor(String contentColor) {
            this.contentColor = contentColor;
            return this;
        }

        public Builder setContentTopOffset(Integer contentTopOffset) {
            if (contentTopOffset != null) {
                this.contentTopOffset = contentTopOffset;
            }
            return this;
        }

        public Builder setCornerRadius(Integer cornerRadius) {
            if (cornerRadius != null) {
                this.cornerRadius = cornerRadius;
            }
            return this;
        }

        public Builder setHeaderPaddingBottom(Integer headerPaddingBottom) {
            if (headerPaddingBottom != null) {
                this.headerPaddingBottom = headerPaddingBottom;
            }
            return this;
        }

        public Builder setHeaderPaddingLeft(Integer headerPaddingLeft) {
            if (headerPaddingLeft != null) {
                this.headerPaddingLeft = headerPaddingLeft;
            }
            return this;
        }

        public Builder setHeaderPaddingRight(Integer headerPaddingRight) {
            if (headerPaddingRight != null) {
                this.headerPaddingRight = headerPaddingRight;
            }
            return this;
        }

        public Builder setHeaderPaddingTop(Integer headerPaddingTop) {
            if (headerPaddingTop != null) {
                this.headerPaddingTop = headerPaddingTop;
            }
            return this;
        }

        public Builder setHeight(Integer height) {
            if (height != null) {
                this.height = height;
            }
            return this;
        }

        public Builder setIDGDialogControlListener(IDGDialogControlListener iDGDialogControlListener) {
            this.mIDGDialogControlListener = iDGDialogControlListener;
            return this;
        }

        public Builder setIcon(String iconPath) {
            this.icon = iconPath;
            return this;
        }

        public Builder setIconHeight(Integer iconHeight) {
            if (iconHeight != null) {
                this.iconHeight = iconHeight;
            }
            return this;
        }

        public Builder setIconRes(int imageRes) {
            this.iconRes = imageRes;
            return this;
        }

        public Builder setIconTextSpacing(Integer iconTextSpacing) {
            if (iconTextSpacing != null) {
                this.iconTextSpacing = iconTextSpacing;
            }
            return this;
        }

        public Builder setIconWidth(Integer iconWidth) {
            if (iconWidth != null) {
                this.iconWidth = iconWidth;
            }
            return this;
        }

        public Builder setLabelIconRes(int labelIconRes) {
            this.labelIconRes = labelIconRes;
            return this;
        }

        public Builder setMaskClosable(boolean closable) {
            this.maskClosable = closable;
            return this;
        }

        public Builder setMaskColor(String maskColor) {
            this.maskColor = maskColor;
            return this;
        }

        public Builder setMaxHeight(Integer maxHeight) {
            if (maxHeight != null) {
                this.maxHeight = maxHeight;
            }
            return this;
        }

        /**
         * Replaces both maxima with fractions of the current screen size. Example: scales 0.9 and
         * 0.5 on a 1080x2340 screen give maxWidth 972 and maxHeight 1170.
         */
        public Builder setMaxSizeScale(float scaleWidth, float scaleHeight) {
            this.maxHeight = (int) (DGDisplayHelper.getScreenHeight() * scaleHeight);
            this.maxWidth = (int) (DGDisplayHelper.getScreenWidth() * scaleWidth);
            return this;
        }

        public Builder setMaxWidth(Integer maxWidth) {
            if (maxWidth != null) {
                this.maxWidth = maxWidth;
            }
            return this;
        }

        /**
         * The button is created with the negative id, which initButtons matches to route taps to
         * mNegativeControlListener. A second call replaces both the button and its listener.
         */
        public Builder setNegativeButton(String text, int textColor, IDGDialogControlListener controlListener) {
            negativeButton = new DGDialogConfig.Button(DG_CONTROL_NEGATIVE, text, textColor);
            this.mNegativeControlListener = controlListener;
            return this;
        }

        public Builder setNegativeButton(int textRes, int textColor, IDGDialogControlListener controlListener) {
            this.setNegativeButton(DGResource.getString(textRes), textColor, controlListener);
            return this;
        }

        /**
         * The resource and string overloads without a color use DGResource.getColorPrimary() as
         * the text color. The same defaults apply to the positive button.
         */
        public Builder setNegativeButton(int textRes, IDGDialogControlListener controlListener) {
            this.setNegativeButton(textRes, DGResource.getColorPrimary(), controlListener);
            return this;
        }

        public Builder setNegativeButton(String textRes, IDGDialogControlListener controlListener) {
            this.setNegativeButton(textRes, DGResource.getColorPrimary(), controlListener);
            return this;
        }

        public Builder setPositiveButton(String text, int textColor, IDGDialogControlListener controlListener) {
            positiveButton = new DGDialogConfig.Button(DG_CONTROL_POSITIVE, text, textColor);
            this.mPositiveControlListener = controlListener;
            return this;
        }

        public Builder setPositiveButton(String textRes, IDGDialogControlListener controlListener) {
            this.setPositiveButton(textRes, DGResource.getColorPrimary(), controlListener);
            return this;
        }

        public Builder setPositiveButton(int textRes, int textColor, IDGDialogControlListener controlListener) {
            this.setPositiveButton(DGResource.getString(textRes), textColor, controlListener);
            return this;
        }

        public Builder setPositiveButton(int textRes, IDGDialogControlListener controlListener) {
            this.setPositiveButton(textRes, DGResource.getColorPrimary(), controlListener);
            return this;
        }

        public Builder setSeparatorColor(String separatorColor) {
            this.separatorColor = separatorColor;
            return this;
        }

        /**
         * initDialog compares this value with DGDialogConfig.Style.BANNER to choose the banner
         * layout. Any other value gives the prompt layout.
         */
        public Builder setStyle(int style) {
            this.style = style;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(int titleRes) {
            this.title = DGResource.getString(titleRes);
            return this;
        }

        public Builder setTitleColor(String titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        public Builder setTitleContentSpacing(Integer titleContentSpacing) {
            if (titleContentSpacing != null) {
                this.titleContentSpacing = titleContentSpacing;
            }
            return this;
        }

        public Builder setWidth(Integer width) {
            if (width != null) {
                this.width = width;
            }
            return this;
        }

        public Builder setzIndex(Integer zIndex) {
            if (zIndex != null) {
                this.zIndex = zIndex;
            }
            return this;
        }

    }
}

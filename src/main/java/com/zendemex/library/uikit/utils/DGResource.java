/*
 * Converts dp to pixels, parses colour strings with a fallback, resolves theme colours, reads
 * strings and builds rounded rectangles. Methods without a context use the application from
 * Utils.getApp(), so they see the application theme, not an activity's.
 */
package com.zendemex.library.uikit.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;

import com.blankj.utilcode.util.Utils;

/**
 * Resource helpers of the UI kit: dp to px, colour strings, theme colours, strings, shapes.
 */
public final class DGResource {

    private DGResource() {
    }

    private static Context context() {
        return Utils.getApp();
    }

    public static int dip2px(float dp) {
        return dip2px(context(), dp);
    }

    public static int dip2px(Context context, float dp) {
        // Adds 0.5 before truncating, which rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5, plus 0.5 is 28.
        return (int) (dip2pxFloat(context, dp) + 0.5f);
    }

    public static float dip2pxFloat(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /** The colour of a "#RRGGBB"/"#AARRGGBB" string, transparent when it is empty or no colour. */
    @ColorInt
    public static int getColor(String color) {
        return getColor(color, Color.TRANSPARENT);
    }

    @ColorInt
    public static int getColor(String color, @ColorInt int defaultColor) {
        // Null or empty text returns the default at once. Otherwise surrounding spaces are trimmed
        // and a parse failure also returns the default, so " #FF0000 " gives opaque red while
        // "#FF00" gives the default.
        if (TextUtils.isEmpty(color)) {
            return defaultColor;
        }
        try {
            return Color.parseColor(color.trim());
        } catch (IllegalArgumentException e) {
            return defaultColor;
        }
    }

    @ColorInt
    public static int getColor(String color, String defaultColor) {
        // The default string is parsed with transparent as its own fallback, so a bad default
        // yields transparent.
        return getColor(color, getColor(defaultColor));
    }

    @ColorInt
    public static int getColorPrimary() {
        return getTypeValueColor(context(), androidx.appcompat.R.attr.colorPrimary);
    }

    /** The colour a theme attribute of the context's theme resolves to. */
    @ColorInt
    public static int getTypeValueColor(Context context, @AttrRes int attr) {
        TypedValue value = new TypedValue();
        // An attribute the theme does not define gives transparent; passing true follows
        // references to their final value.
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return Color.TRANSPARENT;
        }
        // A non-zero resourceId means the attribute points to a colour resource, which is read
        // through the theme; otherwise data holds the literal colour.
        if (value.resourceId != 0) {
            return context.getResources().getColor(value.resourceId, context.getTheme());
        }
        return value.data;
    }

    public static String getString(@StringRes int id) {
        return context().getString(id);
    }

    /** The alpha of a colour as a fraction 0..1. */
    public static float alpha(@ColorInt int color) {
        // Divides the 0..255 alpha channel by 255, so an alpha of 128 gives about 0.502.
        return Color.alpha(color) / 255f;
    }

    public static Drawable createRectangleDrawable(@ColorInt int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        // The radius, in pixels, applies to all four corners.
        drawable.setCornerRadius(radius);
        return drawable;
    }
}

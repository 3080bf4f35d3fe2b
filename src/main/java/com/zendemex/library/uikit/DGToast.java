/*
 * Shows toasts, either plain or as a centered custom layout with an icon, through static helpers.
 * Layouts are inflated with the application context from the DGUIKit singleton, so
 * DGUIKit.initialize must run before any method other than showToast. A helper called off the main
 * thread reposts itself to the main looper through one lazily created Handler, and the nested
 * ImageToast builder creates the icon toasts. imgToast keeps the last toast it showed in a static
 * field, so each new call cancels the previous one.
 */
package com.zendemex.library.uikit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class DGToast {
    private static Toast mImageToast;
    private static Handler sHandler;

    private static Context getContext() {
        return DGUIKit.getInstance().getContext();
    }

    /**
     * Shows a centered short toast with the layout's icon and text as inflated, then returns it.
     * The view is inflated with the kit context, while the Toast itself uses the given context.
     */
    public static Toast getImageToast(Context context) {
        View toastView = LayoutInflater.from(getContext()).inflate(R.layout.dg_ui_toast_view, null);
        Toast result = new Toast(context);
        result.setGravity(Gravity.CENTER, 0, 0);
        result.setDuration(Toast.LENGTH_SHORT);
        result.setView(toastView);
        result.show();

        return result;
    }

    public static void imgToast(int imgId, String message, Object... param) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View toastView = inflater.inflate(R.layout.dg_ui_toast_view, null);
        TextView tvToast = toastView.findViewById(R.id.tv_toast);
        ImageView ivToast = toastView.findViewById(R.id.iv_toast);
        ivToast.setBackgroundResource(imgId);
        // message is a format string only when arguments are given, so a plain text keeps its %.
        tvToast.setText(param.length == 0 ? message : String.format(message, param));
        // Cancels the toast from the previous imgToast call, so rapid calls replace each other
        // instead of queueing.
        if (mImageToast != null) {
            mImageToast.cancel();
        }
        mImageToast = new Toast(getContext());
        mImageToast.setGravity(Gravity.CENTER, 0, 0);
        mImageToast.setDuration(Toast.LENGTH_SHORT);
        mImageToast.setView(toastView);
        mImageToast.show();
    }

    /**
     * Always posts, even when already on the main looper; the callers check the thread first and
     * run directly when they are on the main thread.
     */
    private static void runTaskOnUiThread(Runnable runnable) {
        if (sHandler == null) {
            sHandler = new Handler(Looper.getMainLooper());
        }
        sHandler.post(runnable);
    }

    public static void showToast(final Context context, final String toast) {
        // A null context, or a null or empty text, shows nothing.
        if (context == null || TextUtils.isEmpty(toast)) {
            return;
        }
        // The toast is made directly on the main thread; from any other thread the same call is
        // posted there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
        } else {
            runTaskOnUiThread(() -> Toast.makeText(context, toast, Toast.LENGTH_SHORT).show());
        }
    }

    public static void toastError(String message) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new ImageToast(getContext()).setText(message)
                    .setImage(R.drawable.dg_ui_icon_notify_error).show();
        } else {
            runTaskOnUiThread(() -> toastError(message));
        }
    }

    public static void toastInfo(String message) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new ImageToast(getContext()).setText(message)
                    .setImage(R.drawable.dg_ui_icon_notify_info).show();
        } else {
            runTaskOnUiThread(() -> toastInfo(message));
        }
    }

    /**
     * Keeps the default done icon set by the ImageToast constructor.
     */
    public static void toastSuccess(String message) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new ImageToast(getContext()).setText(message).show();
        } else {
            runTaskOnUiThread(() -> toastSuccess(message));
        }
    }

    /**
     * duration is passed to Toast.setDuration, so it takes Toast.LENGTH_SHORT or
     * Toast.LENGTH_LONG.
     */
    public static void toastError(String message, final int duration) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new ImageToast(getContext()).setText(message)
                    .setImage(R.drawable.dg_ui_icon_notify_error).show(duration);
        } else {
            runTaskOnUiThread(() -> toastError(message, duration));
        }
    }

    public static void toastInfo(String message, final int duration) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new ImageToast(getContext()).setText(message)
                    .setImage(R.drawable.dg_ui_icon_notify_info).show(duration);
        } else {
            runTaskOnUiThread(() -> toastInfo(message, duration));
        }
    }

    public static void toastSuccess(String message, final int duration) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new ImageToast(getContext()).setText(message).show(duration);
        } else {
            runTaskOnUiThread(() -> toastSuccess(message, duration));
        }
    }

    /**
     * Chainable builder over a single Toast with the icon-and-text layout. Its defaults are the
     * done icon, short duration and centered gravity, and nothing appears until show is called.
     */
    public static class ImageToast {

        private TextView mTvMessage;
        private ImageView mIvTip;
        private Toast imageToast;

        public ImageToast(Context context) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View toastView = inflater.inflate(R.layout.dg_ui_toast_view, null);
            imageToast = new Toast(context);
            mIvTip = toastView.findViewById(R.id.iv_toast);
            mTvMessage = toastView.findViewById(R.id.tv_toast);
            mIvTip.setBackgroundResource(R.drawable.dg_ui_icon_notify_done);
            imageToast.setGravity(Gravity.CENTER, 0, 0);
            imageToast.setDuration(Toast.LENGTH_SHORT);
            imageToast.setView(toastView);
        }

        public ImageToast setDuration(int duration) {
            imageToast.setDuration(duration);
            return this;
        }

        public ImageToast setImage(int iconRes) {
            if (mIvTip != null) {
                mIvTip.setBackgroundResource(iconRes);
            }

            return this;
        }

        public ImageToast setText(String message, Object... param) {
            if (mTvMessage != null) {
                // Formats the text like String.format when arguments are given; a text without
                // arguments is shown as it is, % included.
                mTvMessage.setText(param.length == 0 ? message : String.format(message, param));
            }

            return this;
        }

        public void show() {
            imageToast.show();
        }

        /**
         * Changes the duration on this toast before showing it, so a later plain show() reuses
         * that duration.
         */
        public void show(int duration) {
            setDuration(duration).show();
        }


    }

}

/*
 * Shows a modal loading overlay as a DialogFragment with an optional title, an optional message
 * and an animated BridgeLoadingView. Chainable setters store the title, message, outside-touch and
 * mask settings in fields, so they can be called before the dialog is shown; onCreateView and
 * onStart then apply the stored values to the views and the window. showLoading adds the fragment
 * with an immediate commit, falls back to the normal show path if that fails, and records which
 * path it took so hideLoading can pick the matching dismiss call. The animation runs between
 * onStart and onStop.
 */
package com.zendemex.library.uikit;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.zendemex.bridge.basic.BridgeLoadingView;

import java.lang.reflect.Field;
import java.util.Objects;

public class DGLoadingDialog extends DialogFragment {

    public static final String FRAGMENT_TAG = "DGLoadingDialog";

    private String mTitleText;
    private String mMessageText;
    private boolean mOnTouchOutside = true;
    private boolean mNeedMask = true;

    private TextView mTvTitle;
    private TextView mTvMessage;
    private BridgeLoadingView mLoadingView;
    /**
     * Set only by showLoading: true when the fragment was added through commitNow after the
     * reflective flag reset, false when it fell back to show(). hideLoading reads it to choose
     * between dismissAllowingStateLoss and dismiss.
     */
    private boolean isShowCommitNowAllowingStateLoss;

    public DGLoadingDialog() {
    }

    /**
     * Dismisses without throwing when the state was already saved. Does nothing when the fragment
     * is detached or the host activity is finishing.
     */
    public void dismissDialog() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        super.dismissAllowingStateLoss();
    }

    public void hideLoading() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // If either dismiss call throws, dismiss is tried once more, and any exception from that
        // second call is not caught.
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

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the title bar; requestFeature has to run before the window's content is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //去掉一些窗口特征，例如标题栏
        Objects.requireNonNull(getDialog()).getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.dg_ui_loading_view, container);
        mTvTitle = view.findViewById(R.id.tv_title);
        mTvMessage = view.findViewById(R.id.tv_desc);
        mLoadingView = view.findViewById(R.id.clv_loading);

        // Pushes the values stored by setters called before the view existed into the new views
        // and dialog. Each text setter also hides its TextView when the text is null or empty.
        setMsg(mMessageText).setTitle(mTitleText).setOnTouchOutside(mOnTouchOutside);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reapplies the stored mask choice on each start, when getDialog() is non-null, so a
        // setNeedMask call made before showing still takes effect.
        setNeedMask(mNeedMask);

        if (mLoadingView != null) {
            mLoadingView.startAnimation();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mLoadingView != null) {
            mLoadingView.stopAnimation();
        }
    }

    /**
     * 设置提示消息
     *
     * @param msg 提示消息
     * @return this
     */
    public DGLoadingDialog setMsg(String msg) {
        mMessageText = msg;
        if (mTvMessage != null) {
            mTvMessage.setText(msg);
            mTvMessage.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
        }
        return this;
    }

    /**
     * 是否需要遮罩
     *
     * @param needMask true or false
     * @return this
     */
    public DGLoadingDialog setNeedMask(boolean needMask) {
        mNeedMask = needMask;
        // Only false changes the window: it clears the background and sets dimAmount to 0 so the
        // content behind stays undimmed. True leaves the window's current dim untouched.
        if (getDialog() != null && !needMask) {
            Window window = getDialog().getWindow();
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.dimAmount = 0f;
            window.setAttributes(layoutParams);
        }
        return this;
    }

    /**
     * 点击外面是否消失
     *
     * @param onTouchOutside true or false
     * @return this
     */
    public DGLoadingDialog setOnTouchOutside(boolean onTouchOutside) {
        mOnTouchOutside = onTouchOutside;
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(onTouchOutside);
        }
        return this;
    }

    /**
     * 设置loadingView 显示标题
     *
     * @param title 标题文本
     * @return this
     */
    public DGLoadingDialog setTitle(String title) {
        mTitleText = title;
        if (mTvTitle != null) {
            mTvTitle.setText(title);
            mTvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }
        return this;
    }

    @Override
    public void show(FragmentManager manager, String tag) {

        try {
            // After onSaveInstanceState a commit would throw, so the show is skipped silently; any
            // other exception from super.show is logged, not rethrown.
            if (manager.isStateSaved()) {
                return;
            }
            super.show(manager, tag);
        } catch (Exception e) {
            Log.e("DGDialogFragment", "显示弹框失败" + e.getMessage());
        }
    }

    /**
     * 显示loading 弹层。<br/>
     *
     * @param activity 宿主Activity
     */
    public void showLoading(Activity activity) {
        showLoading(activity, FRAGMENT_TAG);
    }

    /**
     * 显示loading 弹层。<br/>
     *
     * @param activity 宿主Activity
     * @param tagText  fragment 的 tag
     */
    public void showLoading(Activity activity, String tagText) {

        // Hosts that are not a FragmentActivity are silently ignored.
        if (!(activity instanceof FragmentActivity)) {
            return;
        }

        // Guards against adding the same fragment instance twice, which the FragmentManager
        // rejects.
        if (this.isVisible() || this.isAdded()) {
            return;
        }

        FragmentActivity fragmentActivity = (FragmentActivity) activity;
        try {
            //通过反射重置弹框的显示状态
            Field dismissed = DialogFragment.class.getDeclaredField("mDismissed");
            dismissed.setAccessible(true);
            dismissed.set(this, false);

            Field mShownByMe = DialogFragment.class.getDeclaredField("mShownByMe");
            mShownByMe.setAccessible(true);
            mShownByMe.set(this, true);

            // commitNow runs the add synchronously, so the dialog exists when this method returns.
            // It throws if the state is already saved, which also leads to the fallback.
            fragmentActivity.getSupportFragmentManager().beginTransaction().add(this, tagText).commitNow();
            isShowCommitNowAllowingStateLoss = true;
        } catch (Exception e) {
            isShowCommitNowAllowingStateLoss = false;
            try {
                // The fallback goes through the overridden show, which skips showing when the
                // state is saved.
                show(fragmentActivity.getSupportFragmentManager(), tagText);
            } catch (IllegalStateException ex) {
                Log.e("DGDialogFragment", "显示弹框失败" + e.getMessage());
            }
        }
    }
}

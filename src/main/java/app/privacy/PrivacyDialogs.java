/*
 * Tracks whether the user accepted the privacy terms and shows the dialog that asks for it.
 * Acceptance is one boolean in StorageManager storage under "privacy_can_fetch", false until the
 * dialog's positive button calls acceptPrivacy. The dialog body is built from five localized
 * strings. Two of them become colored, non-underlined clickable spans that open PrivacyActivity
 * with the agreement or policy page. Declining exits the app.
 */
package app.privacy;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zendemex.library.uikit.dialog.DGDialogFragment;
import com.zendemex.library.uikit.dialog.IDGDialogControlListener;
import com.zendemex.library.uikit.utils.DGResource;
import com.zendemex.module.launcher.view.PrivacyActivity;

import androidx.fragment.app.FragmentManager;

import app.storage.StorageManager;
import app.resource.IdsSet;
import app.core.module.launcher.StringResIds;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.StringUtils;

public class PrivacyDialogs {

    /**
     * Defaults to false, so a fresh install or cleared storage counts as not accepted.
     */
    public static boolean isPrivacyAccepted() {
        return StorageManager.INSTANCE.getStorage().getBoolean("privacy_can_fetch", false);
    }

    public static void acceptPrivacy() {
        StorageManager.INSTANCE.getStorage().putBoolean("privacy_can_fetch", true);
    }

    public static SpannableStringBuilder buildPrivacyText() {
        final int color = ColorUtils.getColor(IdsSet.primaryColor);
        final String contentStart = StringUtils.getString(StringResIds.contentStart);
        final String agreementLink = StringUtils.getString(StringResIds.agreementLink);
        final String contentMiddle = StringUtils.getString(StringResIds.contentMiddle);
        final String policyLink = StringUtils.getString(StringResIds.policyLink);
        final String contentEnd = StringUtils.getString(StringResIds.contentEnd);

        // Pieces are appended in the order start, agreement link, middle, policy link, end. Each
        // link span is set on its own SpannableString before appending, so its offsets run from 0
        // to that piece's length rather than to positions in the builder.
        SpannableStringBuilder spanString = new SpannableStringBuilder(contentStart);

        //部分文字点击事件
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                PrivacyActivity.start(widget.getContext(), TextUtils.isEmpty("https://portal.example/mobile/agreement.aspx") ? "" : "https://portal.example/mobile/agreement.aspx");
            }

            //修改部分文字的样式
            @Override
            public void updateDrawState(TextPaint ds) {
                // The super call applies the default link drawing first; the next two lines then
                // override it with the primary color and no underline.
                super.updateDrawState(ds);
                ds.setColor(color);
                ds.setUnderlineText(false);
            }
        };
        SpannableString span1 = new SpannableString(agreementLink);
        // INCLUSIVE_EXCLUSIVE means text inserted at the span's start would join it, while text
        // appended at its end, such as contentMiddle, stays outside the link.
        span1.setSpan(clickableSpan1, 0, agreementLink.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spanString.append(span1);

        spanString.append(contentMiddle);

        //部分文字点击事件
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                PrivacyActivity.start(widget.getContext(), TextUtils.isEmpty("https://portal.example/mobile/policy.aspx") ? "" : "https://portal.example/mobile/policy.aspx");
            }

            //修改部分文字的样式
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(color);
                ds.setUnderlineText(false);
            }
        };
        SpannableString span2 = new SpannableString(policyLink);
        span2.setSpan(clickableSpan2, 0, policyLink.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spanString.append(span2);

        spanString.append(contentEnd);

        return spanString;
    }

    public static void showPrivacyDialog(FragmentManager manager, IDGDialogControlListener positiveListener) {
        // Auto-dismiss and mask closing are off, so the dialog stays until a button handler acts;
        // the negative one exits the whole app instead of closing the dialog.
        final DGDialogFragment dialog = DGDialogFragment.create()
                .setTitle(StringUtils.getString(StringResIds.title))
                .setAutoDismiss(false)
                .setMaskClosable(false)
                .setHeaderPaddingLeft(DGResource.dip2px(18f))
                .setHeaderPaddingRight(DGResource.dip2px(18f))
                .setContentColor("#656C74")
                .setNegativeButton(StringResIds.negativeText, ColorUtils.getColor(IdsSet.secondaryColor), (index, button, shownDialog) -> AppUtils.exitApp())
                .setPositiveButton(StringResIds.positiveText, ColorUtils.getColor(IdsSet.primaryColor), (index, button, shownDialog) -> {
                    //取消弹框
                    shownDialog.hideDialog();
                    //同意协议
                    acceptPrivacy();

                    // Runs only after the dialog is hidden and acceptance is saved, so the
                    // caller's listener already sees isPrivacyAccepted return true.
                    positiveListener.onClick(index, button, shownDialog);
                })
                .build();
        // The content is set after build but before showing, so the clickable text is in place
        // when the dialog first appears.
        dialog.setContentCharSequence(buildPrivacyText());
        dialog.showDialog(manager, "showPrivateInfoDialog");
    }

}

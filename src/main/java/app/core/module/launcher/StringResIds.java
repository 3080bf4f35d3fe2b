/*
 * Each constant copies one R.string id used by the privacy consent dialog: the title, the body
 * text pieces, the agreement and policy link texts, and the negative and positive buttons.
 */
package app.core.module.launcher;

import com.zendemex.app.R;

/**
 * Strings of the privacy consent dialog.
 */
public final class StringResIds {
  public static final int title = R.string.privacy_title;

  public static final int contentStart = R.string.privacy_content_start;

  public static final int agreementLink = R.string.privacy_agreement_link;

  public static final int contentMiddle = R.string.privacy_content_middle;

  public static final int policyLink = R.string.privacy_policy_link;

  public static final int contentEnd = R.string.privacy_content_end;

  public static final int negativeText = R.string.privacy_negative;

  public static final int positiveText = R.string.privacy_positive;
}

package app.bridge2;

import com.zendemex.app.R;

/**
 * Strings of the web pages: the download prompt and the unauthorized page.
 */
public final class StringRes {
  /**
   * Each constant is an R string id, not the text; resolve it through a Context.
   */
  public static final int downloadMessageFormat = R.string.web_download_message;

  public static final int downloadCancel = R.string.web_download_cancel;

  public static final int downloadConfirm = R.string.web_download_confirm;

  public static final int unauthorizedMessage = R.string.web_unauthorized_message;
}

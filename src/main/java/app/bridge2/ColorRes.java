/*
 * Exposes the download negative-button color resource id as a constant.
 */
package app.bridge2;

import com.zendemex.app.R;

public final class ColorRes {

  public static final int negativeButton = R.color.download_negative;

}

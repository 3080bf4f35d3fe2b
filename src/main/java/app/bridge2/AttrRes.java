/*
 * Exposes the app's colorPrimary attribute resource id as a constant.
 */
package app.bridge2;

import com.zendemex.app.R;

public final class AttrRes {

  public static final int colorPrimary = R.attr.colorPrimary;

}

package app.resource;

import com.zendemex.app.R;

public final class IdsSet {
  /**
   * Colours of the privacy consent dialog.
   */
  public static final int primaryColor = R.color.privacy_primary;

  public static final int secondaryColor = R.color.privacy_secondary;
}

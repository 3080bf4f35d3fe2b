package app.bridge2;

import com.zendemex.app.R;

/**
 * View ids of the bridge layouts (TabBarLayoutBinding: bridge_home_tab_bar).
 */
public final class ViewIds {
  public static final int tabMenu = R.id.tabMenu;

  public static final int viewPager = R.id.viewPager;
}

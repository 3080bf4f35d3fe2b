package app.bridge2;

import com.zendemex.app.R;

/**
 * View ids of the bridge layouts (TabBarLayoutBinding: bridge_home_tab_bar; NavBarLayoutBinding:
 * bridge_nav_bar_layout).
 */
public final class ViewIds {
  /**
   * R view ids; they resolve only inside the layouts named above.
   */
  public static final int tabMenu = R.id.tabMenu;

  public static final int viewPager = R.id.viewPager;

  public static final int webViewContainer = R.id.webViewContainer;

  public static final int navBar = R.id.navBar;
}

/*
 * Layout resource ids for the tab-bar home screen and the navigation-bar screen, inflated by the
 * binding classes.
 */
package app.bridge2;

import com.zendemex.app.R;

public final class LayoutIds {
  public static final int tabBarLayout = R.layout.bridge_home_tab_bar;

  public static final int navBarLayout = R.layout.bridge_nav_bar_layout;

}

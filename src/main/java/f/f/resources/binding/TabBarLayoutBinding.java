/*
 * Binds the tab-bar home layout, whose FrameLayout root holds the tab menu and a ViewPager2. Both
 * inflate overloads inflate the layout and pass the root to bind. bind resolves both children by
 * id and throws, naming the first one that is missing.
 */
package f.f.resources.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import app.bridge2.LayoutIds;
import app.bridge2.ViewIds;

import com.zendemex.library.uikit.tabbar.DGTabBarMenuView;

public final class TabBarLayoutBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final DGTabBarMenuView tabMenu;

  @NonNull
  public final ViewPager2 viewPager;

  public TabBarLayoutBinding(@NonNull FrameLayout rootView, @NonNull DGTabBarMenuView tabMenu,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.tabMenu = tabMenu;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabBarLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabBarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent only shapes the layout params here. With attachToParent true it must not be
    // null, because the view is then added to it directly.
    View root = inflater.inflate(LayoutIds.tabBarLayout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabBarLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ViewIds.tabMenu;
      DGTabBarMenuView tabMenu = rootView.findViewById(id);
      if (tabMenu == null) {
        break missingId;
      }

      // Reached only after tabMenu was found, so a failure from here on names the view pager id.
      id = ViewIds.viewPager;
      ViewPager2 viewPager = rootView.findViewById(id);
      if (viewPager == null) {
        break missingId;
      }

      // The root cast assumes a FrameLayout and throws otherwise.
      return new TabBarLayoutBinding((FrameLayout) rootView, tabMenu, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * View binding for the navigation-bar layout. It inflates that layout, looks up the web view
 * container and the navigation bar by id and holds them in final fields. Both inflate overloads
 * hand the inflated root to bind, which fails as soon as either view is missing.
 */
package f.f.resources.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import app.bridge2.LayoutIds;
import app.bridge2.ViewIds;

import com.zendemex.library.uikit.DGNavigationBar;

public final class NavBarLayoutBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final FrameLayout webViewContainer;

  @NonNull
  public final DGNavigationBar navBar;

  public NavBarLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout webViewContainer, @NonNull DGNavigationBar navBar) {
    this.rootView = rootView;
    this.webViewContainer = webViewContainer;
    this.navBar = navBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavBarLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavBarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the parent only supplies layout params and the view is added
    // by hand below. attachToParent true therefore needs a non-null parent.
    View root = inflater.inflate(LayoutIds.navBarLayout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavBarLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of the labeled block skips the constructor. id still holds the lookup that
    // failed, and the exception names it by its resource name.
    missingId: {
      id = ViewIds.webViewContainer;
      FrameLayout webViewContainer = rootView.findViewById(id);
      if (webViewContainer == null) {
        break missingId;
      }

      id = ViewIds.navBar;
      DGNavigationBar navBar = rootView.findViewById(id);
      if (navBar == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a RelativeLayout.
      return new NavBarLayoutBinding((RelativeLayout) rootView, webViewContainer, navBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the web screen's root RelativeLayout, progress bar, navigation bar and WebView into final
 * fields. A binding is made through inflate, which inflates the layout and can attach it, or by
 * calling bind on an existing view.
 */
package app.view.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zendemex.library.uikit.DGNavigationBar;
import com.zendemex.library.uikit.DGProgressBar;

import app.resource.LayoutIds;
import app.resource.ViewIds;

public final class WebBinding implements ViewBinding {

  @NonNull public final RelativeLayout rootView;

  @NonNull public final DGProgressBar progressBar;

  @NonNull public final DGNavigationBar navigationBar;

  @NonNull public final WebView webView;

  public WebBinding(@NonNull RelativeLayout rootView, @NonNull DGProgressBar progressBar,
      @NonNull DGNavigationBar navigationBar, @NonNull WebView webView) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.navigationBar = navigationBar;
    this.webView = webView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WebBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WebBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.webLayout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup records its id before searching, so breaking out at the first null leaves id on
    // the missing view. All three views must be present to build the binding.
    missingId: {
      id = ViewIds.progressBar;
      DGProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = ViewIds.navigationBar;
      DGNavigationBar navigationBar = rootView.findViewById(id);
      if (navigationBar == null) {
        break missingId;
      }

      id = ViewIds.webView;
      WebView webView = rootView.findViewById(id);
      if (webView == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout without a check, so a layout with another root type
      // throws ClassCastException here.
      return new WebBinding((RelativeLayout) rootView, progressBar, navigationBar, webView);
    }
    // getResourceName turns the id into its package:type/name form for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

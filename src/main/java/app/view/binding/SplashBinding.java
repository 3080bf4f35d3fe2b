/*
 * Binds the splash layout's views into typed fields. inflate never attaches while inflating; it
 * adds the root to the parent itself when asked, then hands the root to bind. bind looks up each
 * required child in order. At the first one missing, it leaves the labelled block and throws a
 * NullPointerException naming that view's resource.
 */
package app.view.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zendemex.library.uikit.base.DGLottieView;

import app.resource.LayoutIds;
import app.resource.ViewIds;

public final class SplashBinding implements ViewBinding {

  @NonNull public final FrameLayout rootView;

  @NonNull public final DGLottieView splashAnimation;

  @NonNull public final FrameLayout skippedContainer;

  @NonNull public final FrameLayout splashContainer;

  @NonNull public final TextView skippedText;

  public SplashBinding(@NonNull FrameLayout rootView, @NonNull DGLottieView splashAnimation,
      @NonNull FrameLayout skippedContainer, @NonNull FrameLayout splashContainer,
      @NonNull TextView skippedText) {
    this.rootView = rootView;
    this.splashAnimation = splashAnimation;
    this.skippedContainer = skippedContainer;
    this.splashContainer = splashContainer;
    this.skippedText = skippedText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent while leaving attachment false gives the root its layout params but
    // defers adding it to the check below.
    View root = inflater.inflate(LayoutIds.splashLayout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SplashBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ViewIds.splashAnimation;
      DGLottieView splashAnimation = rootView.findViewById(id);
      if (splashAnimation == null) {
        break missingId;
      }

      id = ViewIds.skippedContainer;
      FrameLayout skippedContainer = rootView.findViewById(id);
      if (skippedContainer == null) {
        break missingId;
      }

      // The splash container is not looked up. The root, cast to FrameLayout, serves as both
      // rootView and splashContainer, so a root of another type makes this cast throw.
      FrameLayout splashContainer = (FrameLayout) rootView;

      id = ViewIds.skippedText;
      TextView skippedText = rootView.findViewById(id);
      if (skippedText == null) {
        break missingId;
      }

      return new SplashBinding((FrameLayout) rootView, splashAnimation, skippedContainer,
          splashContainer, skippedText);
    }
    // id still holds the last id tried, which is the missing one, so getResourceName reports the
    // view that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

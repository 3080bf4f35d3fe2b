package app.resource;

import com.zendemex.app.R;

public final class LayoutIds {
  /**
   * The layouts that the binding classes inflate (SplashBinding, WebBinding).
   */
  public static final int splashLayout = R.layout.activity_splash;

  public static final int webLayout = R.layout.activity_web;
}

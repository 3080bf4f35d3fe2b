package app.resource;

import com.zendemex.app.R;

/**
 * View ids of the app's own layouts (WebBinding: activity_web; SplashBinding: activity_splash).
 */
public final class ViewIds {
  /**
   * Each constant is read from R.id, so renaming a view id in a layout breaks this class.
   */
  public static final int progressBar = R.id.progressBar;

  public static final int navigationBar = R.id.navigationBar;

  public static final int webView = R.id.webView;

  public static final int splashAnimation = R.id.splashAnimation;

  public static final int skippedContainer = R.id.skippedContainer;

  public static final int skippedText = R.id.skippedText;
}

package app.resource;

import com.zendemex.app.R;

/**
 * View ids of the app's own layouts (WebBinding: activity_web).
 */
public final class ViewIds {
  public static final int progressBar = R.id.progressBar;

  public static final int navigationBar = R.id.navigationBar;

  public static final int webView = R.id.webView;
}

package app.resource;

public final class LayoutIds {
  /**
   * Must match the generated layout IDs, or the binding classes inflate the wrong layout.
   */
  public static final int splashLayout = 2131427389;

  public static final int webLayout = 2131427390;
}

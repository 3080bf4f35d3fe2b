/*
 * Holds three consecutive integer resource ids as compile-time constants.
 */
package app.media;

public final class ImageResIds {

  public static final int resIdFirst=2131034263;

  public static final int resIdSecond=2131034264;

  public static final int resIdThird=2131034265;

}

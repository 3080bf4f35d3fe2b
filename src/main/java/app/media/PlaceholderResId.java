/*
 * Holds the img_default drawable id that GlideImageLoader passes into its thumbnail and
 * rounded-corner loads.
 */
package app.media;

public final class PlaceholderResId {

  public static final int resourceId=R.drawable.img_default;

}

/*
 * Holds the app_name string resource id as a single shared constant.
 */
package app.media;

public final class EmptyResId {

  public static final int resourceId=R.string.app_name;

}

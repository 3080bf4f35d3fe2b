/*
 * Holds the ic_launcher mipmap resource id as a single shared constant.
 */
package app.media;

public final class ErrorResId {

  public static final int resourceId=R.mipmap.ic_launcher;

}

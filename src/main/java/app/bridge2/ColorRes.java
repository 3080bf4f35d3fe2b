package app.bridge2;

public final class ColorRes {

  public static final int color = 0x7f050030;

}

package app.bridge2;

public final class ColorRes {

  public static final int negativeButton = 0x7f050030;

}

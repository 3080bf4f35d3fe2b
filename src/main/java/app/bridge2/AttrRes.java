package app.bridge2;

public final class AttrRes {

  public static final int attr = 0x7f030118;

}

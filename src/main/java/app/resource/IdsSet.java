package app.resource;

public final class IdsSet {
  /**
   * Fixed resource IDs; they must match the generated R values or lookups hit the wrong resource.
   */
  public static final int primaryColor = 2131034162;

  public static final int secondaryColor = 2131034163;
}

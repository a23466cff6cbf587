package app.data;

/**
 * Holds two adjacent constant ids, 2131820547 and 2131820548, kept apart from the ResourceIds
 * values.
 */
public final class ExtraIds {
  public static final int extraA = 2131820547;
  public static final int extraB = 2131820548;

}

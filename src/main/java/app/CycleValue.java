package app;

/**
 * A cycle's value on a day, with its text.
 */
public final class CycleValue {
  public int value;
  public String text;
}

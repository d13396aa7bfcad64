package app;

/**
 * The text for a cycle's values from minValue to maxValue.
 */
public final class CycleEntry {
  public int period;
  public int minValue;
  public int maxValue;
  public String text;
}

package app;

/**
 * The biorhythm cycles.
 */
public final class BiorhythmMath {

  /** The cycle's value in percent, days after birth: 100 sin(2 pi days / period), rounded. */
  public static int calculate(int days, double period) {
    return (int) Math.floor(100 * Math.sin(2 * Math.PI * days / period) + 0.5);
  }
}

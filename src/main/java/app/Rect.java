/*
 * Holds a widget's position and size as shorts; the constructor narrows ints, so larger values
 * wrap.
 */
package app;

/**
 * A widget's bounds.
 */
public final class Rect {
  public short x;
  public short y;
  public short width;
  public short height;

  public Rect(int x, int y, int width, int height) {
    this.x = (short) x;
    this.y = (short) y;
    this.width = (short) width;
    this.height = (short) height;
  }
}

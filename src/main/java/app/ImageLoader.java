package app;

import javax.microedition.lcdui.Image;

/**
 * Loads the PNG images at the jar's root.
 */
public final class ImageLoader {

  /** Frees what earlier loads left behind before the next one. */
  public static void reset() {
    System.gc();
  }

  public static Image load(String name) {
    try {
      return Image.createImage("/" + name);
    } catch (Exception e) {
      throw new RuntimeException("cannot load " + name);
    }
  }
}

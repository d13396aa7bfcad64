package app;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

import app.movisol.Mid;

/**
 * Runs the MIDlet in MicroEmulator with no display and uses it as a person would:
 * keys, touches, and what it draws (strings, with the images they stand on).
 */
final class Phone {
  static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

  static GameCanvas canvas;

  /** Starts the MIDlet as the host does, on a 240x400 device unless the options name one (-d), and waits for its canvas. */
  static void start(String... options) {
    // Cleared so the wait below sees this run's canvas and not the last one.
    Mid.gameCanvas = null;
    Vector args = new Vector(Arrays.asList(options));
    // The default matches Screen's 240x400 image.
    if (!args.contains("-d")) {
      args.addAll(Arrays.asList("--resizableDevice", "240", "400"));
    }
    // The manifest serves as the jad, so the program reads its properties, the version among them.
    args.addAll(Arrays.asList("--usesystemclassloader", "--propertiesjad", "target/classes/META-INF/MANIFEST.MF", "app.movisol.Mid"));
    Headless.main((String[]) args.toArray(new String[0]));
    // Waits up to 200 times 25 ms, 5 s. The canvas stays null if the program never made one.
    for (int i = 0; i < 200 && Mid.gameCanvas == null; i++) {
      sleep(25);
    }
    canvas = Mid.gameCanvas;
  }

  /** Starts the MIDlet, picks English on the language menu and leaves the splash for the main menu. */
  static void startInMenu(String... options) {
    start(options);
    // FIRE on the language menu takes its first item, English.
    waitFor("Español");
    key(FIRE);
    waitFor("Press a key");
    key(FIRE);
    waitFor("Start");
  }

  /** Touches the menu item with the label, moving down the menu until it shows. */
  static void choose(String label) {
    // Checks up to 8 times, moving down once after each miss.
    for (int i = 0; i < 8; i++) {
      Screen screen = screen();
      if (screen.shows(label)) {
        // 2 pixels inside the text's top left, so the touch falls on the item.
        touch(screen.place(label)[0] + 2, screen.place(label)[1] + 2);
        return;
      }
      key(DOWN);
    }
    throw new AssertionError("no item " + label);
  }

  /** Goes back with the right soft key to the main menu, scrolled to its top. */
  static void backToMenu() {
    key(RIGHT_SOFT);
    // Seven UPs bring the main menu back to its top.
    for (int i = 0; i < 7; i++) {
      key(UP);
    }
    waitFor("Start");
  }

  static void key(int code) {
    // Press and release both go through the canvas into the queues.
    canvas.keyPressed(code);
    canvas.keyReleased(code);
    settle();
  }

  static void touch(int x, int y) {
    canvas.pointerPressed(x, y);
    canvas.pointerReleased(x, y);
    settle();
  }

  /** Waits until the game loop has taken the input and run a few ticks. */
  static void settle() {
    // Waits up to 1 s for both queues to empty, then 100 ms for the loop to act on the input.
    for (int i = 0; i < 100 && (GameCanvas.keyInput.pending || GameCanvas.pointerInput.pending); i++) {
      sleep(10);
    }
    sleep(100);
  }

  static void sleep(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }

  /** Waits until the screen shows the text (up to 10 s); fails if it never does. */
  static Screen waitFor(String text) {
    Screen screen = null;
    // 200 tries of 50 ms each, 10 s in all.
    for (int i = 0; i < 200; i++) {
      screen = screen();
      if (screen.shows(text)) {
        return screen;
      }
      sleep(50);
    }
    throw new AssertionError("never shown: " + text + " in " + screen.texts);
  }

  static Screen screen() {
    Screen screen = new Screen();
    while (true) {
      try {
        canvas.paint(screen);
        return screen;
      } catch (RuntimeException e) {
        // the game loop was between two states: paint again
        screen = new Screen();
        sleep(20);
      }
    }
  }

  /** A Graphics that paints into a 240x400 image and keeps each string drawn. */
  static final class Screen extends Graphics {
    final Image image = Image.createImage(240, 400);
    final Graphics g = image.getGraphics();
    final Vector texts = new Vector();
    /** For each string: x, y, and the colour under its middle before it was drawn. */
    final Vector places = new Vector();

    /** Whether a string drawn starts with the text. */
    boolean shows(String text) {
      return indexOf(text) >= 0;
    }

    int[] place(String text) {
      return (int[]) places.elementAt(indexOf(text));
    }

    int indexOf(String text) {
      for (int i = 0; i < texts.size(); i++) {
        // Prefix match: the first string drawn that starts with the text wins.
        if (((String) texts.elementAt(i)).startsWith(text)) {
          return i;
        }
      }
      return -1;
    }

    int pixel(int x, int y) {
      int[] rgb = new int[1];
      image.getRGB(rgb, 0, 1, x, y, 1, 1);
      // Masks off alpha so colours compare as 0xRRGGBB.
      return rgb[0] & 0xFFFFFF;
    }

    public void drawString(String s, int x, int y, int anchor) {
      int w = g.getFont().stringWidth(s);
      int h = g.getFont().getHeight();
      // For example, a 60-pixel string centred on x 120 starts at 90.
      int left = (anchor & HCENTER) != 0 ? x - w / 2 : (anchor & RIGHT) != 0 ? x - w : x;
      int top = (anchor & BOTTOM) != 0 ? y - h : (anchor & BASELINE) != 0 ? y - g.getFont().getBaselinePosition() : y;
      // Read before drawing, so it is the background under the string's middle; -1 if that point
      // is off the image.
      int under = left + w / 2 >= 0 && left + w / 2 < 240 && top + h / 2 >= 0 && top + h / 2 < 400 ? pixel(left + w / 2, top + h / 2) : -1;
      texts.addElement(s);
      // Each entry is left, top, colour under, and the string's own colour.
      places.addElement(new int[] {left, top, under, g.getColor() & 0xFFFFFF});
      g.drawString(s, x, y, anchor);
    }

    public void drawImage(Image img, int x, int y, int anchor) {
      g.drawImage(img, x, y, anchor);
    }

    public void drawRegion(Image img, int sx, int sy, int w, int h, int t, int x, int y, int anchor) {
      g.drawRegion(img, sx, sy, w, h, t, x, y, anchor);
    }

    public void setColor(int rgb) {
      g.setColor(rgb);
    }

    public int getColor() {
      return g.getColor();
    }

    public void setFont(javax.microedition.lcdui.Font font) {
      g.setFont(font);
    }

    public void fillRect(int x, int y, int w, int h) {
      g.fillRect(x, y, w, h);
    }

    public void drawRect(int x, int y, int w, int h) {
      g.drawRect(x, y, w, h);
    }

    public void setClip(int x, int y, int w, int h) {
      g.setClip(x, y, w, h);
    }

    public void clipRect(int x, int y, int w, int h) {
      g.clipRect(x, y, w, h);
    }

    public int getClipX() {
      return g.getClipX();
    }

    public int getClipY() {
      return g.getClipY();
    }

    public int getClipWidth() {
      return g.getClipWidth();
    }

    public int getClipHeight() {
      return g.getClipHeight();
    }
  }
}

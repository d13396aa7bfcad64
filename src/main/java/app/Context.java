package app;

import javax.microedition.lcdui.Graphics;

/**
 * Shows the biorhythm part's screens (phase 1 home, 2 biorhythm) and hands them what gameLoop gives it.
 */
public final class Context {
  /** The phase shown. */
  public static int mode = 0;
  public static int selectedIndex = 0;
  private GameCanvas canvas;
  GameScreen current;

  public Context(GameCanvas canvas) {
    this.canvas = canvas;
  }

  /** Makes and shows the phase's screen; -1 leaves none. */
  public void setPhase(int phase) {
    // The old screen is hidden before mode changes.
    if (current != null) {
      current.hide();
    }
    mode = phase;
    // Each phase gets a new screen. Making one runs GameScreen's field initializer, which reloads
    // the data if the language changed.
    current = phase == 1 ? new HomeScreen(canvas, this) : phase == 2 ? new BiorhythmScreen(canvas, this) : null;
    if (current != null) {
      current.show();
    }
  }

  public void update(long time, int n) {
    if (current != null) {
      current.onTimer(time, n);
    }
  }

  public void draw(Graphics g) {
    if (current != null) {
      current.paint(g);
    }
  }

  /** A key pressed. */
  public void handleKey(char key) {
    if (current != null) {
      current.onKey(key);
    }
  }

  /** A key released. */
  public void onKeyReleased(char key) {
    if (current != null) {
      current.onKeyReleased(key);
    }
  }

  public void onWidgetAction(int id) {
    if (current != null) {
      current.onAction(id);
    }
  }

  /** Registers the screen's touch areas again. */
  public void reset() {
    if (current != null) {
      current.draw();
    }
  }
}

/*
 * Base element with a bounds rectangle, defaulting to the full 240 by 400 screen, and empty hooks.
 */
package app;

import javax.microedition.lcdui.Graphics;

public class Widget {
  public Rect bounds = new Rect(0, 0, 240, 400);

  public void layout() {
  }

  public void update() {
  }

  public void paint(Graphics g) {
  }

  public void draw() {
  }

  public void onAction(int id) {
  }
}

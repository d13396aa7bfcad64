package app;

import javax.microedition.lcdui.Display;

import app.movisol.Mid;

/**
 * The vibration that the Vibration option turns on and off.
 */
public final class MForm {
  private static MForm instance = new MForm();
  private boolean enabled;

  public static MForm instance() {
    return instance;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public void start() {
    if (enabled) {
      Display.getDisplay(Mid.midlet).vibrate(300);
    }
  }
}

package app;

/**
 * The menu panel's sprite and the time its opening animation started (-1 until drawn).
 */
public final class MenuPanel {
  public Sprite sprite;
  public long startTime = -1L;

  public MenuPanel(Sprite sprite) {
    this.sprite = sprite;
  }
}

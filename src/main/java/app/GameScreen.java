package app;

/**
 * A screen of the biorhythm part: paint, draw (its touch areas) and onAction (one touched) are Widget's.
 */
public abstract class GameScreen extends Widget {
  protected GameCanvas canvas;
  protected Context context;
  /**
   * Runs at construction, so a screen made after a language change finds the data reloaded.
   */
  protected BioData bioData = BioData.getInstance();

  public GameScreen(GameCanvas canvas, Context context) {
    this.canvas = canvas;
    this.context = context;
  }

  /** Called once the screen is made. */
  public void show() {
  }

  /** Called when the screen is left. */
  public void hide() {
  }

  public abstract void onTimer(long time, int n);

  public abstract void onKey(char key);

  public abstract void onKeyReleased(char key);
}

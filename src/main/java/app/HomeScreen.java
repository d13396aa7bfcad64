package app;

import javax.microedition.lcdui.Graphics;

import app.movisol.Mid;

public final class HomeScreen extends GameScreen {

  private ScrollTextPane textPane;

  public HomeScreen(GameCanvas canvas, Context context) {
    super(canvas, context);
  }

  public final void show() {
    GameCanvas.loading = true;
    GameCanvas.loadTotal = 3;
    GameCanvas.loadProgress = 0;
    this.canvas.repaintIfLoading();
    this.bioData.reset();
    this.canvas.repaintIfLoading();
    this.bioData.setLanguage(Mid.languageCodes[Mid.languageIndex]);
    BioData.load(this.bioData.getLanguage());
    this.textPane = new ScrollTextPane();
    Font font = GameCanvas.fontSmall;
    int border = GameCanvas.mp.sprite.frameHeight(10) / 2;
    int h = GameCanvas.mp.sprite.frameHeight(0) - border;
    int paneWidth = GameCanvas.mp.sprite.frameWidth(0) - 16 - 7;
    String text = this.bioData.getString("homeWebBody");
    short[][] lines = font.wrap(text.toCharArray(), paneWidth);
    int textHeight = (font.lineHeight() + font.spacing()) * lines.length + 16;
    int paneY = GameCanvas.menuY;
    // centre short text vertically in the free area
    if (h > textHeight) {
      paneY = GameCanvas.menuY + (h - textHeight) / 2 - 32;
      if (paneY < GameCanvas.menuY + 8)
        paneY = GameCanvas.menuY;
      this.textPane.scrollable = false;
    }
    int paneX = (240 - paneWidth) >> 1;
    font.setStyle(1);
    this.textPane.setBounds(paneX, paneY, paneWidth, h);
    this.textPane.setContent(font, text);
    this.canvas.repaintIfLoading();
    GameCanvas.loadProgress = GameCanvas.loadTotal;
    this.canvas.repaintIfLoading();
    GameCanvas.loading = false;
  }

  public final void hide() {
  }

  public final void paint(Graphics g) {
    GameCanvas.drawScreen(g, true);
    this.textPane.paint(g);
  }

  public final void onTimer(long tick, int callbackId) {
    GameCanvas.setFlags(10);
  }

  public final void onKey(char key) {
    this.textPane.handleKey(key);
    switch (key) {
      case '\u0001': 
        if (Mid.unlocked[1] > 0 && Mid.unlocked[2] > 0) {
          this.context.setPhase(2);
        } else {
          this.context.setPhase(1);
        }
        break;
      case '\0': 
        GameCanvas.setAppState((byte) 2);
        this.canvas.setScreen((byte) 0, (byte) 1);
        this.context.setPhase(-1);
        break;
      case '\u0003':
      case '4':
      case '\u0004':
      case '6':
      case '\u0005':
      case '2':
      case '\u0006':
      case '8':
        return;
      default:
        break;
    }
  }

  public final void onKeyReleased(char key) {
  }

  public final void draw() {
    this.textPane.draw();
  }

  public final void onAction(int actionId) {
    this.textPane.onAction(actionId);
  }
}

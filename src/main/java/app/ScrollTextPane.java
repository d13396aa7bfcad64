package app;

import javax.microedition.lcdui.Graphics;

public final class ScrollTextPane extends Widget {
  public boolean scrollable = false;
  private int scrollOffset = 0;
  private int visibleRows = 0;
  private Font font;
  private char[] textChars = new char[0];
  private short[][] lines;
  private ScrollBar scrollBar;
  private int x = 0;
  private int y = 0;
  private int textWidth = 0;
  private int height = 0;
  private int padding = 16;
  private int margin = 8;

  public ScrollTextPane() {
    this.scrollBar = new ScrollBar(2);
    this.scrollable = false;
  }

  public final void setContent(Font font, String text) {
    this.font = font;
    this.textChars = text.toCharArray();
    this.lines = font.wrap(this.textChars, this.textWidth);
    if (this.lines.length * (font.ascent + font.descent) > this.height) {
      this.scrollable = true;
    }
    this.visibleRows = this.height / (font.ascent + font.descent);
    ScrollBar bar = this.scrollBar;
    int total = this.lines.length * (font.ascent + font.descent);
    int extent = this.visibleRows * (font.ascent + font.descent);
    bar.total = total;
    bar.extent = extent;
  }

  public final void setBounds(int x, int y, int width, int height) {
    this.bounds.x = (short) x;
    this.bounds.y = (short) (y + 2 * this.padding);
    this.bounds.width = (short) width;
    this.bounds.height = (short) (height - 2 * this.padding);
    this.scrollBar.bounds.width = 7;
    this.scrollBar.bounds.x = (short) (this.bounds.x + this.bounds.width - this.scrollBar.bounds.width);
    this.scrollBar.bounds.y = (short) (this.bounds.y - this.padding);
    this.scrollBar.bounds.height = this.bounds.height;
    this.x = this.bounds.x;
    this.y = this.bounds.y;
    this.textWidth = this.bounds.width - this.scrollBar.bounds.width - 2 * this.margin;
    this.height = this.bounds.height;
  }

  public final void paint(Graphics g) {
    if (this.scrollable) {
      this.font.drawWrapped(g, this.textChars, this.lines, this.x, this.y - this.scrollOffset % (this.font.ascent + this.font.descent), this.textWidth, 1, this.scrollOffset / (this.font.ascent + this.font.descent), this.visibleRows);
      ScrollBar bar = this.scrollBar;
      int pos = this.scrollOffset;
      pos = pos < 0 ? 0 : (pos > bar.total - bar.extent ? bar.total - bar.extent : pos);
      this.scrollBar.position = pos;
      this.scrollBar.paint(g);
    } else {
      int width = this.textWidth + 7 + 2 * this.margin;
      int align = 1;
      this.font.drawWrapped(g, this.textChars, this.lines, this.x, this.y, width, align, 0, this.visibleRows);
    }
  }

  public final void handleKey(char key) {
    switch (key) {
      case '\u0005':
      case '2':
        if (this.scrollable) {
          scrollOffset -= 30;
          if (scrollOffset < 0) {
            scrollOffset = 0;
          }
          return;
        }
        break;
      case '\u0006':
      case '8':
        if (this.scrollable) {
          scrollOffset += 30;
          if (scrollOffset >= (lines.length - visibleRows) * (font.ascent + font.descent)) {
            scrollOffset = (lines.length - visibleRows) * (font.ascent + font.descent);
          }
        }
        break;
      default:
        break;
    }
  }

  public final void draw() {
    GameCanvas.addWidget(bounds.x, scrollBar.bounds.y, bounds.width, bounds.height, 31, 1, 0, -1, -1, -1, 1);
  }

  public final void onAction(int actionId) {
    // dragging turns into scroll key presses
    if (GameCanvas.pointerState == 1) {
      if (GameCanvas.pointerInput.y > GameCanvas.pressY) {
        GameCanvas.keyInput.post((byte) 0, '\u0006');
        return;
      }
      if (GameCanvas.pointerInput.y < GameCanvas.pressY) {
        GameCanvas.keyInput.post((byte) 0, '\u0005');
      }
    }
  }
}

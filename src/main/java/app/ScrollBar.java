/*
 * Draws a vertical scroll indicator: a bordered track with a thumb whose offset and length are
 * position and extent scaled from total to the track height.
 */
package app;

import javax.microedition.lcdui.Graphics;

public final class ScrollBar extends Widget {
  public int total = 0;
  public int position = 0;
  public int extent = 0;
  private int trackColor = -5263441;
  private int fillColor = -5263441;
  private int barColor = -1;
  private int borderWidth = 1;

  public ScrollBar(int width) {
  }

  public final void paint(Graphics g) {
    // Nothing is drawn when total is zero, which also keeps the divisions below from dividing by
    // zero.
    if (this.total >= this.extent && this.total > 0) {
      g.setClip(this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height);
      g.setColor(this.trackColor);
      for (int i = 0; i < this.borderWidth; i++) {
        int innerW = this.bounds.width - 1 - (i << 1);
        int innerH = this.bounds.height - 1 - (i << 1);
        g.drawRect(this.bounds.x + i, this.bounds.y + i, innerW, innerH);
      }
      int fillW = this.bounds.width - (this.borderWidth << 1);
      int fillH = this.bounds.height - (this.borderWidth << 1);
      g.setColor(this.fillColor);
      g.fillRect(this.bounds.x + this.borderWidth, this.bounds.y + this.borderWidth, fillW, fillH);
      int totalHeight = this.bounds.height;
      // Example: height 100, border 1, total 500 and position 250 give an offset of 98 * 250 / 500
      // = 49.
      int yPos = this.bounds.y + this.borderWidth + (this.position * (totalHeight - (this.borderWidth << 1)) / this.total);
      int thumbW = this.bounds.width - (this.borderWidth << 1);
      int thumbH = this.extent * (this.bounds.height - (this.borderWidth << 1)) / this.total;
      g.setColor(this.barColor);
      g.fillRect(this.bounds.x + this.borderWidth, yPos, thumbW, thumbH);
    }
    // The clip is reset to the whole 240 by 400 screen whether or not the bar was drawn.
    g.setClip(0, 0, 240, 400);
  }
}

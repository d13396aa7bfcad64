/*
 * A single-line text widget that measures its text against a width limit and, when the text is too
 * wide, keeps a shortened copy ending in dots. paint chooses between the full, shortened and
 * marquee forms by the centred, truncated and scrolling flags. The scrolling forms are drawn only
 * while the label's y is above the bottom of the visible menu area.
 */
package app;

import javax.microedition.lcdui.Graphics;

public final class TextLabel extends Widget implements Labelled {
  private Font font;
  private String text;
  private String shortText;
  private int maxWidth = 0;
  private boolean visible = true;
  private boolean scrolling = false;
  private boolean truncated = false;
  private boolean centered = false;
  private int fullWidth;

  public TextLabel(Font font, String text, int maxWidth) {
    this.font = font;
    this.maxWidth = maxWidth;
    this.fullWidth = this.font.stringWidth(text.toCharArray());
    // shortText stays null unless the text is wider than maxWidth.
    if (fullWidth > this.maxWidth) {
      shortText = truncate(text, this.maxWidth);
    }
    this.text = text;
  }

  public TextLabel(Font font, String text, int maxWidth, boolean centred) {
    this.font = font;
    this.maxWidth = maxWidth;
    this.centered = centred;
    this.fullWidth = this.font.stringWidth(text.toCharArray());
    if (fullWidth > this.maxWidth) {
      shortText = truncate(text, this.maxWidth);
    }
    this.text = text;
    // Only this constructor sets bounds from the text; the other keeps the Widget default.
    layout();
  }

  private String truncate(String src, int maxWidth) {
    char[] chars = src.toCharArray();
    String truncated = "";
    // Characters are added one at a time; the first one that pushes the width past maxWidth less
    // the width of " ..." is replaced by "...".
    for (int i = 0; i < chars.length; i++) {
      truncated = truncated + chars[i];
      int truncatedWidth = font.stringWidth(truncated.toCharArray());
      int dotsWidth = font.stringWidth(" ...".toCharArray());
      int adjustedMax = maxWidth - dotsWidth;
      if (truncatedWidth > adjustedMax) {
        truncated = truncated.substring(0, truncated.length() - 1) + "...";
        this.truncated = true;
        return truncated;
      }
    }
    // Reached only when no prefix went over the budget; the whole text is returned and truncated
    // stays false.
    return truncated;
  }

  public final void layout() {
    if (font != null) {
      // The width is that of the full text, even when the shortened copy is painted.
      bounds.width = (short) font.stringWidth(text.toCharArray());
      bounds.height = (short) font.lineHeight();
    }
  }

  public final void paint(Graphics g) {
    if (this.visible) {
      if (this.centered) {
        if (!truncated) {
          // Centred text is drawn one line height above bounds.y, with anchor 3.
          font.drawText(g, this.text, this.bounds.x, this.bounds.y - font.lineHeight(), 3);
          return;
        }
        if (!this.scrolling) {
          font.drawText(g, this.shortText, this.bounds.x, this.bounds.y - font.lineHeight(), 3);
          return;
        }
        int border = GameCanvas.mp.sprite.frameHeight(10) / 2;
        int visibleHeight = GameCanvas.mp.sprite.frameHeight(1) - border - 16;
        if (this.bounds.y < GameCanvas.menuY + visibleHeight) {
          int textY = this.bounds.y - font.lineHeight();
          font.drawScrolling(g, this.text, this.bounds.x, textY, maxWidth, 3);
        }
      } else if (truncated) {
        if (!this.scrolling) {
          font.drawTextInBox(g, this.shortText, this.bounds.x, this.bounds.y, this.bounds.width, font.lineHeight(), 0);
          return;
        }
        int border = GameCanvas.mp.sprite.frameHeight(10) / 2;
        int visibleHeight = GameCanvas.mp.sprite.frameHeight(1) - border - 16;
        if (this.bounds.y < GameCanvas.menuY + visibleHeight) {
          font.drawScrollingBox(g, this.text, this.bounds.x, this.bounds.y, maxWidth, font.lineHeight(), 0);
        }
      } else {
        font.drawTextInBox(g, this.text, this.bounds.x, this.bounds.y, this.bounds.width, font.lineHeight(), 0);
      }
    }
  }

  public final void setScrolling(boolean scrolling) {
    this.scrolling = scrolling;
    // Every change, on or off, also calls the font's resetScroll.
    font.resetScroll();
  }

  public final void enableScrolling(boolean enabled) {
    setScrolling(enabled);
  }
}

package app;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A font read from a font .ajo file, a text file of lines:
 * <pre>
 * size small|medium|large
 * colors RRGGBB RRGGBB   (style 0, the selected item, and style 1, the rest)
 * spacing N              (pixels between lines)
 * </pre>
 * The glyph art is missing: the text is drawn with MIDP's system font of that size.
 * Anchors are Graphics': with no vertical one, y is the bottom of the line.
 */
public final class Font {
  public int ascent;
  public int descent;
  private javax.microedition.lcdui.Font font;
  private int[] colors = new int[2];
  private int color;
  private int spacing;
  private long scrollStart;

  /** The int that the callers pass (-1) is not used. */
  public Font(byte[] data, int unused) {
    String[] lines = ResourceLoader.lines(data);
    int size = javax.microedition.lcdui.Font.SIZE_MEDIUM;
    for (int i = 0; i < lines.length; i++) {
      String line = lines[i];
      if (line.equals("size small")) {
        size = javax.microedition.lcdui.Font.SIZE_SMALL;
      } else if (line.equals("size large")) {
        size = javax.microedition.lcdui.Font.SIZE_LARGE;
      } else if (line.startsWith("colors ")) {
        colors[0] = Integer.parseInt(line.substring(7, 13), 16);
        colors[1] = Integer.parseInt(line.substring(14, 20), 16);
      } else if (line.startsWith("spacing ")) {
        spacing = Integer.parseInt(line.substring(8));
      }
    }
    font = javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_SYSTEM, javax.microedition.lcdui.Font.STYLE_BOLD, size);
    ascent = font.getBaselinePosition();
    descent = font.getHeight() - ascent;
    color = colors[1];
  }

  public int lineHeight() {
    return ascent + descent;
  }

  public int spacing() {
    return spacing;
  }

  public int stringWidth(char[] text) {
    return font.charsWidth(text, 0, text.length);
  }

  public void setStyle(int style) {
    color = colors[style];
  }

  public void setColor(int color) {
    this.color = color;
  }

  /** The lines that fit the width, each {start, end} in the text; breaks at spaces where it can. */
  public short[][] wrap(char[] text, int width) {
    Vector lines = new Vector();
    int start = 0;
    while (start < text.length) {
      int end = start;
      int lastSpace = -1;
      while (end < text.length && font.charsWidth(text, start, end + 1 - start) <= width) {
        if (text[end] == ' ') {
          lastSpace = end;
        }
        end++;
      }
      if (end < text.length && text[end] != ' ' && lastSpace > start) {
        end = lastSpace;
      } else if (end == start) {
        end++;
      }
      lines.addElement(new short[] {(short) start, (short) end});
      start = end;
      while (start < text.length && text[start] == ' ') {
        start++;
      }
    }
    short[][] result = new short[lines.size()][];
    lines.copyInto(result);
    return result;
  }

  /** Draws the lines from firstLine on, lineCount at the most, from y down, aligned in the width from x. */
  public void drawWrapped(Graphics g, char[] text, short[][] lines, int x, int y, int width, int align, int firstLine, int lineCount) {
    int end = Math.min(lines.length, firstLine + lineCount);
    for (int i = Math.max(firstLine, 0); i < end; i++) {
      String line = new String(text, lines[i][0], lines[i][1] - lines[i][0]);
      int lineX = (align & Graphics.HCENTER) != 0 ? x + width / 2 : (align & Graphics.RIGHT) != 0 ? x + width : x;
      drawText(g, line, lineX, y, (align & (Graphics.HCENTER | Graphics.RIGHT)) | Graphics.TOP);
      y += lineHeight() + spacing;
    }
  }

  public void drawText(Graphics g, String text, int x, int y, int anchor) {
    int horizontal = anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT);
    int vertical = anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE);
    if ((anchor & Graphics.VCENTER) != 0) {
      y -= lineHeight() / 2;
      vertical = Graphics.TOP;
    }
    g.setFont(font);
    g.setColor(color);
    g.drawString(text, x, y, (horizontal == 0 ? Graphics.LEFT : horizontal) | (vertical == 0 ? Graphics.BOTTOM : vertical));
  }

  /** Draws the text in the box, cut at its edges, placed by the anchor (0 its top-left). */
  public void drawTextInBox(Graphics g, String text, int x, int y, int w, int h, int anchor) {
    drawInBox(g, text, x, y, w, h, anchor, 0);
  }

  /** Runs a text wider than maxWidth through a room of that width around x, from the start after resetScroll. */
  public void drawScrolling(Graphics g, String text, int x, int y, int maxWidth, int anchor) {
    int left = (anchor & Graphics.HCENTER) != 0 ? x - maxWidth / 2 : (anchor & Graphics.RIGHT) != 0 ? x - maxWidth : x;
    drawScrollingBox(g, text, left, y - lineHeight() / 2, maxWidth, lineHeight(), 0);
  }

  public void drawScrollingBox(Graphics g, String text, int x, int y, int width, int height, int anchor) {
    int overflow = stringWidth(text.toCharArray()) - width;
    if (overflow <= 0) {
      drawInBox(g, text, x, y, width, height, anchor, 0);
    } else {
      drawInBox(g, text, x, y, width, height, anchor & Graphics.VCENTER, (int) ((GameCanvas.timeMillis - scrollStart) / 30 % (overflow + 1)));
    }
  }

  private void drawInBox(Graphics g, String text, int x, int y, int w, int h, int anchor, int shift) {
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipW = g.getClipWidth();
    int clipH = g.getClipHeight();
    g.clipRect(x, y, w, h);
    int textX = (anchor & Graphics.HCENTER) != 0 ? x + w / 2 : (anchor & Graphics.RIGHT) != 0 ? x + w : x;
    int textY = (anchor & Graphics.VCENTER) != 0 ? y + (h - lineHeight()) / 2 : y;
    drawText(g, text, textX - shift, textY, (anchor & (Graphics.HCENTER | Graphics.RIGHT)) | Graphics.TOP);
    g.setClip(clipX, clipY, clipW, clipH);
  }

  public void resetScroll() {
    scrollStart = GameCanvas.timeMillis;
  }
}

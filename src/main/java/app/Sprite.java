package app;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite read from an .ajo file, a text file of lines:
 * <pre>
 * image sheet.png
 * frame x y width height offsetX offsetY   (one line a frame, numbered from 0)
 * anim frame:millis frame:millis ...       (one line an animation, numbered from 0)
 * </pre>
 * A frame is drawn with its offset from the point it is drawn at.
 */
public final class Sprite {
  private Image sheet;
  private short[][] frames;
  private short[][] animations;

  /** The int and boolean that the callers pass (-1, true) are not used. */
  public Sprite(byte[] data, int unused, boolean unusedToo) {
    String[] lines = ResourceLoader.lines(data);
    int frameCount = 0;
    int animationCount = 0;
    for (int i = 0; i < lines.length; i++) {
      frameCount += lines[i].startsWith("frame ") ? 1 : 0;
      animationCount += lines[i].startsWith("anim ") ? 1 : 0;
    }
    frames = new short[frameCount][];
    animations = new short[animationCount][];
    frameCount = 0;
    animationCount = 0;
    for (int i = 0; i < lines.length; i++) {
      String line = lines[i];
      if (line.startsWith("image ")) {
        sheet = ImageLoader.load(line.substring(6).trim());
      } else if (line.startsWith("frame ")) {
        frames[frameCount++] = numbers(line.substring(6));
      } else if (line.startsWith("anim ")) {
        animations[animationCount++] = numbers(line.substring(5).replace(':', ' '));
      }
    }
  }

  private static short[] numbers(String text) {
    short[] values = new short[text.length()];
    int count = 0;
    int start = -1;
    for (int i = 0; i <= text.length(); i++) {
      boolean space = i == text.length() || text.charAt(i) == ' ';
      if (space && start >= 0) {
        values[count++] = Short.parseShort(text.substring(start, i));
        start = -1;
      } else if (!space && start < 0) {
        start = i;
      }
    }
    short[] result = new short[count];
    System.arraycopy(values, 0, result, 0, count);
    return result;
  }

  public int frameWidth(int frame) {
    return frames[frame][2];
  }

  public int frameHeight(int frame) {
    return frames[frame][3];
  }

  public void draw(Graphics g, int frame, int x, int y, int anchor) {
    short[] f = frames[frame];
    g.drawRegion(sheet, f[0], f[1], f[2], f[3], 0, x + f[4], y + f[5], anchor);
  }

  /** Draws the animation's frame at the time; past its end it starts again if loop, else stays on the last frame. */
  public void drawAnimated(Graphics g, int animation, long timeMillis, int x, int y, int anchor, boolean loop) {
    short[] steps = animations[animation];
    long total = 0;
    for (int i = 1; i < steps.length; i += 2) {
      total += steps[i];
    }
    long t = loop ? timeMillis % total : Math.min(timeMillis, total - 1);
    int i = 0;
    while (t >= steps[i + 1]) {
      t -= steps[i + 1];
      i += 2;
    }
    draw(g, steps[i], x, y, anchor);
  }
}

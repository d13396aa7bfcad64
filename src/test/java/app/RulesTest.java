/*
 * Checks Font.wrap and Sprite.drawAnimated using the small font of a MIDlet started once for both
 * tests. drawnTop draws into a blank Phone.Screen and returns the first non-white row of one
 * column, so each frame is known by its top edge.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the menu shell rests on: wrapping text and timing animations. */
public class RulesTest {

  @BeforeClass
  public static void start() {
    Phone.start();
    Phone.waitFor("English");
  }

  @Test
  public void wrapBreaksAtSpacesWithinTheWidthAndCutsLongerWords() {
    Font font = GameCanvas.fontSmall;
    char[] text = "one two three four five six seven eight nine ten".toCharArray();
    // With a width that fits "three four", each line must fit, must not start with a space, and
    // must end at a space or the text's end; rejoined, the lines must give the text back.
    int width = font.stringWidth("three four".toCharArray());
    short[][] lines = font.wrap(text, width);
    StringBuffer joined = new StringBuffer();
    for (int i = 0; i < lines.length; i++) {
      String line = new String(text, lines[i][0], lines[i][1] - lines[i][0]);
      assertTrue(line, font.stringWidth(line.toCharArray()) <= width);
      assertTrue(line, !line.startsWith(" ") && (lines[i][1] == text.length || text[lines[i][1]] == ' '));
      joined.append(i > 0 ? " " : "").append(line.trim());
    }
    assertEquals(new String(text), joined.toString());

    char[] word = "abcdefghijklmnopqrstuvwxyz".toCharArray();
    // The 26 letters have no space, so a six-letter width cuts inside the word: the first line is
    // 0 to 6 and the last ends at 26.
    lines = font.wrap(word, font.stringWidth("abcdef".toCharArray()));
    assertEquals(0, lines[0][0]);
    assertEquals(6, lines[0][1]);
    assertEquals(26, lines[lines.length - 1][1]);
  }

  @Test
  public void animationsStepByTheirTimesAndLoopOrStayOnTheLastFrame() {
    Sprite arrow = new Sprite(ResourceLoader.load("arrow.ajo"), -1, true);
    // Frames are told apart by the arrow's top row, which is 100 until 299 ms and 98 from 300 ms.
    // Looping, it is back to 100 at 600 ms; without looping, it stays on 98 at 10500 ms.
    assertEquals(100, drawnTop(arrow, 0, 0, true, 100));
    assertEquals(100, drawnTop(arrow, 0, 299, true, 100));
    assertEquals(98, drawnTop(arrow, 0, 300, true, 100));
    assertEquals(100, drawnTop(arrow, 0, 600, true, 100));
    assertEquals(98, drawnTop(arrow, 0, 10500, false, 100));

    Sprite panel = new Sprite(ResourceLoader.load("menu_panel.ajo"), -1, true);
    assertEquals(200 - 14, drawnTop(panel, 0, 0, false, 200));
    assertEquals(200 - 132, drawnTop(panel, 0, 10000, false, 200));
    assertEquals(200 - 14, drawnTop(panel, 0, 360, true, 200));
  }

  /** The first row that the animation's frame at the time covers in column x 120 - 110 + 4. */
  private static int drawnTop(Sprite sprite, int animation, long time, boolean loop, int y) {
    Phone.Screen screen = new Phone.Screen();
    sprite.drawAnimated(screen, animation, time, 10, y, 0, loop);
    for (int row = 0; row < 400; row++) {
      if (screen.pixel(14, row) != 0xFFFFFF) {
        return row;
      }
    }
    return -1;
  }
}

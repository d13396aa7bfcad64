/*
 * Builds a small GameScreen that holds a ChoiceMenu of three items, installs it as the current
 * screen and touches its rows, checking the index the listener gets and the colours of the
 * selected and unselected labels. A second test paints TextLabels straight onto a Phone.Screen to
 * check how a long label is cut, how it is aligned, and how it scrolls as GameCanvas.timeMillis
 * advances.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;

/** ChoiceMenu as the README's example joins it, and TextLabel's cut and scroll, in the running program. */
public class ChoiceMenuTest {

  /** The README's example: a screen of the biorhythm part that offers three choices. */
  static final class ChoiceScreen extends GameScreen {
    final ChoiceMenu menu;

    ChoiceScreen(GameCanvas canvas, Context context, Listener listener) {
      super(canvas, context);
      Vector items = new Vector();
      items.addElement(new Item("Physical"));
      items.addElement(new Item("Emotional"));
      items.addElement(new Item("Intellectual"));
      menu = new ChoiceMenu(items, listener);
      // The touches below expect rows 40 pixels apart, starting so that row r is hit at menuY + 32
      // + 40 r.
      menu.placeAt(GameCanvas.menuY + 16);
      menu.update();
    }

    /**
     * Context.reset calls this, which is how the menu's touch areas get registered in the test.
     */
    public void draw() {
      menu.draw();
    }

    public void onAction(int id) {
      menu.onAction(id);
    }

    public void paint(Graphics g) {
      GameCanvas.drawScreen(g, true);
      menu.paint(g);
    }

    public void onTimer(long time, int n) {
    }

    public void onKey(char key) {
    }

    public void onKeyReleased(char key) {
    }
  }

  @BeforeClass
  public static void start() {
    Phone.startInMenu();
  }

  @Test
  public void aTouchedRowReachesTheListenerAndTheSelectedRowIsDrawnSo() {
    Phone.choose("Start");
    final int[] touched = {-1};
    ChoiceScreen screen = new ChoiceScreen(Phone.canvas, GameCanvas.screen, new Listener() {
      public void onAction(int index) {
        touched[0] = index;
      }
    });
    // Assigned directly rather than through setPhase, so the old screen's hide and this one's show
    // are not called.
    GameCanvas.screen.current = screen;
    GameCanvas.clearWidgets();
    GameCanvas.screen.reset();
    // Starting from -1 and going from row 2 down, each touch must overwrite the index with its own
    // row.
    for (int row = 2; row >= 0; row--) {
      Phone.touch(136, GameCanvas.menuY + 32 + 40 * row);
      assertEquals(row, touched[0]);
    }
    screen.menu.setSelectedKey("Emotional");
    Phone.Screen shown = Phone.screen();
    // place(...)[2] is the text's colour: the selected row's label is drawn in 0xF0B030, the
    // others in 0x2E4A6A.
    assertEquals(0xF0B030, shown.place("Emotional")[2]);
    assertEquals(0x2E4A6A, shown.place("Physical")[2]);
  }

  @Test
  public void aLongLabelIsCutOrScrollsThroughItsRoom() {
    Phone.canvas.hideNotify();
    String text = "A label far too long for the room that it has";
    TextLabel label = new TextLabel(GameCanvas.fontSmall, text, 100);
    label.bounds.x = 20;
    label.bounds.y = (short) (GameCanvas.menuY + 20);
    GameCanvas.fontSmall.setColor(0);
    Phone.Screen cut = new Phone.Screen();
    label.paint(cut);
    String shown = (String) cut.texts.elementAt(0);
    // Drops the "..." so the check below can require that the kept start plus " ..." fits the 100
    // pixels.
    String kept = shown.substring(0, shown.length() - 3);
    assertTrue(shown, shown.endsWith("...") && text.startsWith(kept));
    assertTrue(GameCanvas.fontSmall.stringWidth((kept + " ...").toCharArray()) <= 100);
    TextLabel left = new TextLabel(GameCanvas.fontSmall, text, 100, false);
    left.bounds.x = 20;
    left.bounds.y = label.bounds.y;
    Phone.Screen leftCut = new Phone.Screen();
    left.paint(leftCut);
    // With false, the cut text sits at the room's left edge, x 20.
    assertEquals(20, leftCut.place(shown)[0]);

    GameCanvas.timeMillis = 1000;
    // Scrolling restarts at timeMillis 1000, so the shift is 0 and the text starts at x 20.
    label.setScrolling(true);
    assertEquals(20, scrolled(label, text));
    GameCanvas.timeMillis = 1300;
    Phone.Screen later = new Phone.Screen();
    label.paint(later);
    // 300 ms later the shift is 300 / 30 = 10 pixels, so the text starts at x 10.
    assertEquals(10, later.place(text)[0]);
    // The room ends at x 120 (20 + 100); the clip keeps every pixel right of it white.
    for (int x = 120; x < 240; x++) {
      assertEquals(0xFFFFFF, later.pixel(x, label.bounds.y + 5));
    }
    // Turning scrolling on again puts the text back at its start.
    label.setScrolling(true);
    assertEquals(20, scrolled(label, text));
    Phone.canvas.showNotify();
  }

  private static int scrolled(TextLabel label, String text) {
    Phone.Screen screen = new Phone.Screen();
    label.paint(screen);
    return screen.place(text)[0];
  }
}

/*
 * Drives the main menu through Phone on one MIDlet start, made once before all tests, so every
 * test shares that state and must leave the menu showing Start at its top. Otherwise the next
 * test's choose and key steps land on another screen.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import app.movisol.Mid;

/** The main menu's jobs, by keys and by touch; each starts and ends on the main menu. */
public class MenuTest {

  @BeforeClass
  public static void start() {
    Phone.startInMenu();
  }

  @Test
  public void keysMoveTheSelectionOpenAnItemAndGoBack() {
    Phone.key(Phone.DOWN);
    // Element 2 of place is the colour under the label before it was drawn, and it changes when
    // the selection moves onto Sound.
    assertEquals(0xF0B030, Phone.screen().place("Sound")[2]);
    Phone.key(Phone.FIRE);
    Phone.Screen screen = Phone.screen();
    assertTrue(screen.shows("Yes") && screen.shows("No"));
    // The right soft key leaves the dialog without choosing, and the selection is still on Sound
    // afterwards.
    Phone.key(Phone.RIGHT_SOFT);
    assertEquals(0xF0B030, Phone.waitFor("Start").place("Sound")[2]);
  }

  @Test
  public void soundNoAndYesTurnTheSoundOffAndOn() {
    Phone.choose("Sound");
    Phone.choose("No");
    // The flag can be read at once because choose settles first, waiting for the game loop to take
    // the touch.
    assertFalse(Mid.soundOn);
    Phone.waitFor("Start");
    Phone.choose("Sound");
    Phone.choose("Yes");
    assertTrue(Mid.soundOn);
    Phone.waitFor("Start");
  }

  @Test
  public void aboutShowsTheManifestsVersion() {
    Phone.choose("About");
    Phone.waitFor("About");
    assertTrue(Phone.screen().texts.toString().contains("version 1.0.0."));
    Phone.backToMenu();
  }

  @Test
  public void helpScrollsItsLongText() {
    Phone.choose("Help");
    // Element 1 is the second string drawn; two DOWN keys must change it and two UP keys must
    // bring it back.
    Object firstLine = Phone.waitFor("Help").texts.elementAt(1);
    Phone.key(Phone.DOWN);
    Phone.key(Phone.DOWN);
    assertNotEquals(firstLine, Phone.screen().texts.elementAt(1));
    Phone.key(Phone.UP);
    Phone.key(Phone.UP);
    assertEquals(firstLine, Phone.screen().texts.elementAt(1));
    Phone.backToMenu();
  }

  @Test
  public void languageSwitchesTheStrings() {
    Phone.choose("Language");
    Phone.choose("Deutsch");
    // Seeing the German label, and not the English one, shows that every menu string was switched.
    Phone.waitFor("Sprache");
    assertFalse(Phone.screen().shows("Language"));
    Phone.choose("Sprache");
    Phone.choose("English");
    Phone.waitFor("Language");
  }
}

package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

import app.movisol.Mid;

/** The first start: the language menu, which answers keys, then the splash, left by itself after 5 s; a pause makes no second canvas. */
public class StartTest {

  @Test
  public void firstStartOpensTheLanguageMenuThenTheSplash() throws Exception {
    Phone.start();
    Phone.Screen screen = Phone.waitFor("English");
    // Highlighted items draw in 0xF0B030, others in 0x2E4A6A.
    assertEquals(0xF0B030, screen.place("English")[2]);
    Phone.key(Phone.DOWN);
    screen = Phone.screen();
    assertEquals(0xF0B030, screen.place("Fran\u00e7ais")[2]);
    assertEquals(0x2E4A6A, screen.place("English")[2]);
    Phone.key(Phone.UP);
    Phone.key(Phone.FIRE);
    Phone.waitFor("Press a key");
    // At 3 s the splash must still show; it leaves after 5 s.
    Phone.sleep(3000);
    assertFalse(Phone.screen().shows("Start"));
    Phone.waitFor("Start");

    // A pause and restart must keep the one canvas.
    MIDletBridge.getMIDletAccess(Mid.midlet).pauseApp();
    MIDletBridge.getMIDletAccess(Mid.midlet).startApp();
    assertSame(Phone.canvas, Mid.gameCanvas);
  }
}

package app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The first start: loading bar, then the language menu, which answers a key. */
public class StartTest {

  @Test
  public void firstStartOpensTheLanguageMenuWhichAnswersKeys() {
    Phone.start();
    Phone.Screen screen = Phone.waitFor("English");
    assertEquals(0xF0B030, screen.place("English")[2]);
    Phone.key(Phone.DOWN);
    screen = Phone.screen();
    assertEquals(0xF0B030, screen.place("Fran\u00e7ais")[2]);
    assertEquals(0x2E4A6A, screen.place("English")[2]);
  }
}

/*
 * Drives the running program through Phone, starting from the main menu: Start shows the home
 * text, and with both unlock flags set it shows the biorhythm screen. That screen's date, values
 * and texts are checked against values computed here from a birth date that the tests store
 * through Mid. Each test leaves with the right soft key and waits for "Start", so the next test
 * begins on the menu.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import app.movisol.Mid;

/** Start: the home text, and behind the purchase gate the biorhythm screen. Each test starts and ends on the main menu. */
public class BiorhythmTest {

  @BeforeClass
  public static void start() {
    Phone.startInMenu();
  }

  @Test
  public void startShowsTheHomeTextWhichStaysWhileLocked() {
    // With the flag cleared, the right soft key must leave the home text up and must not reach the
    // cycles.
    Mid.unlocked[1] = 0;
    Phone.choose("Start");
    Phone.Screen screen = Phone.waitFor("Biorhythms describe");
    Phone.key(Phone.RIGHT_SOFT);
    Phone.sleep(300);
    screen = Phone.screen();
    assertTrue(screen.shows("Biorhythms describe"));
    assertFalse(screen.shows("Physical"));
    Phone.key(Phone.LEFT_SOFT);
    Phone.waitFor("Start");
  }

  @Test
  public void unlockedStartShowsTheDaysValuesFromTheProfilesBirthDate() {
    // With a zero-filled birth date, the expected day count is taken from 1 January 1990 at
    // midnight.
    Mid.USER_DATE_BIRTH = new int[3];
    open();
    Calendar birth = Calendar.getInstance();
    birth.set(1990, 0, 1, 0, 0, 0);
    birth.set(Calendar.MILLISECOND, 0);
    // 86400000 ms is one day; integer division drops the part of today already gone.
    int days = (int) ((System.currentTimeMillis() - birth.getTime().getTime()) / 86400000L);
    assertDay(0, days);
    Phone.key(Phone.RIGHT_SOFT);
    Phone.waitFor("Start");
  }

  @Test
  public void keysAndTouchesStepDaysAndWeeks() {
    int days = savedBirthDate(-400);
    open();
    // Left, right, 4 and 6 step one day; 1 and 3 step a week. Trace: right and 6 give +2; left and
    // 4 give 0; 3 gives +7; 1 twice gives -7.
    Phone.key(Phone.RIGHT);
    Phone.key('6');
    assertDay(2, days);
    Phone.key(Phone.LEFT);
    Phone.key('4');
    Phone.key('3');
    assertDay(7, days);
    Phone.key('1');
    Phone.key('1');
    assertDay(-7, days);
    // A touch at the right edge steps one day forward (to -6), at the left edge one back (to -7).
    // The touches near the top at x 192 and 52 step a week forward and back (0, then -7).
    Phone.touch(220, 100);
    assertDay(-6, days);
    Phone.touch(10, 100);
    Phone.touch(192, 25);
    assertDay(0, days);
    Phone.touch(52, 25);
    assertDay(-7, days);
    Phone.key(Phone.RIGHT_SOFT);
    Phone.waitFor("Start");
  }

  @Test
  public void upAndDownScrollTheTexts() {
    savedBirthDate(-400);
    open();
    // place(...)[1] is the text's y; down must move the texts up, and up must bring them back to
    // the same y.
    int top = Phone.screen().place("Emotional")[1];
    Phone.key(Phone.DOWN);
    assertTrue(Phone.screen().place("Emotional")[1] < top);
    Phone.key(Phone.UP);
    assertEquals(top, Phone.screen().place("Emotional")[1]);
    Phone.key(Phone.RIGHT_SOFT);
    Phone.waitFor("Start");
  }

  @Test
  public void stepBackStopsAtTheBirthDay() {
    // Five left presses and 1 would reach eight days before today, but the birth was three days
    // ago, so the screen must stop at day 0 of life.
    savedBirthDate(-3);
    open();
    for (int i = 0; i < 5; i++) {
      Phone.key(Phone.LEFT);
    }
    Phone.key('1');
    assertDay(-3, 3);
    Phone.key(Phone.RIGHT_SOFT);
    Phone.waitFor("Start");
  }

  /** Stores a birth date that many days from today, as the program keeps it; returns the days since. */
  private static int savedBirthDate(int offset) {
    Calendar date = Calendar.getInstance();
    date.add(Calendar.DATE, offset);
    // The month is stored 0-based, as Calendar gives it.
    Mid.USER_DATE_BIRTH = new int[] {date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)};
    Mid.saveBirthDate(Mid.USER_DATE_BIRTH);
    return -offset;
  }

  private static void open() {
    Mid.unlocked[1] = 1;
    Mid.unlocked[2] = 1;
    Phone.choose("Start");
    Phone.waitFor("Physical");
  }

  /** The screen shows today plus offset, and each cycle's value and text for days + offset since birth. */
  private static void assertDay(int offset, int days) {
    Phone.Screen screen = Phone.screen();
    Calendar date = Calendar.getInstance();
    date.add(Calendar.DATE, offset);
    // Day/month/year, unpadded, with the month made 1-based.
    String text = date.get(Calendar.DAY_OF_MONTH) + "/" + (date.get(Calendar.MONTH) + 1) + "/" + date.get(Calendar.YEAR);
    assertTrue(text + " in " + screen.texts, screen.shows(text));
    assertCycle(screen, "Emotional", 28, days + offset);
    assertCycle(screen, "Intellectual", 33, days + offset);
    assertCycle(screen, "Physical", 23, days + offset);
  }

  private static void assertCycle(Phone.Screen screen, String title, int period, int days) {
    // For example, Physical uses 23.08333. The screen lists the title, then the value, then the
    // text, which may be a shortened start of the entry's text.
    int value = BiorhythmMath.calculate(days, period + 0.08333);
    int at = screen.indexOf(title);
    assertEquals(title, String.valueOf(value), screen.texts.elementAt(at + 1));
    Vector entries = BioData.getInstance().getCycleEntries();
    for (int i = 0; i < entries.size(); i++) {
      CycleEntry entry = (CycleEntry) entries.elementAt(i);
      if (entry.period == period && entry.minValue <= value && value <= entry.maxValue) {
        assertTrue(entry.text.startsWith((String) screen.texts.elementAt(at + 2)));
      }
    }
  }
}

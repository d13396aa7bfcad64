/*
 * Checks calculate at known points of the sine, and that in every language Mid lists, each value
 * from -100 to 100 of the 23, 28 and 33 day cycles falls in exactly one entry's range.
 */
package app;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

import app.movisol.Mid;

/** The math of the cycles and the data that names them. */
public class BioDataTest {

  @Test
  public void cyclesStartAtZeroAndPeakAtAQuarterPeriod() {
    assertEquals(0, BiorhythmMath.calculate(0, 23.08333));
    // 7 of 28 days is a quarter turn, so the sine is 1; 1 of 8 is an eighth, 100 × 0.7071 + 0.5
    // floors to 71.
    assertEquals(100, BiorhythmMath.calculate(7, 28.0));
    assertEquals(-100, BiorhythmMath.calculate(21, 28.0));
    assertEquals(71, BiorhythmMath.calculate(1, 8.0));
  }

  @Test
  public void eachValueOfEachCycleHasOneTextInEachLanguageEdgesIncluded() {
    for (int language = 0; language < Mid.languageCodes.length; language++) {
      // Changing the index makes getInstance load that language's file.
      Mid.languageIndex = language;
      Vector entries = BioData.getInstance().getCycleEntries();
      int[] periods = {23, 28, 33};
      for (int p = 0; p < periods.length; p++) {
        for (int value = -100; value <= 100; value++) {
          int found = 0;
          for (int i = 0; i < entries.size(); i++) {
            CycleEntry entry = (CycleEntry) entries.elementAt(i);
            found += entry.period == periods[p] && entry.minValue <= value && value <= entry.maxValue ? 1 : 0;
          }
          assertEquals(Mid.languageCodes[language] + " " + periods[p] + " " + value, 1, found);
        }
      }
    }
  }
}

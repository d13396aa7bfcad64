/*
 * Loads one language's biorhythm strings, cycle entries and dated profile entries from its data
 * file into one shared instance. getInstance compares the language code that Mid currently selects
 * with the code last loaded, and calls load when they differ. load empties the tables through
 * reset, splits each line on '|' and files it by its first field. Lines of any other kind are
 * skipped.
 */
package app;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import app.movisol.Mid;

/**
 * The biorhythm part's data in one language, from "bio" + code + ".dat", one record a line, fields split by '|':
 * <pre>
 * s|key|text                  a string
 * c|period|min|max|text       a cycle entry
 * d|name|year|month|day       a profile entry holding a date (month 0-based)
 * </pre>
 */
public final class BioData {
  /**
   * The one shared object: load clears and refills its Hashtable and Vectors in place, so a Vector
   * taken from an earlier getInstance shows the new language's entries after a reload.
   */
  private static BioData instance = new BioData();
  private String language;
  /**
   * The code whose data fills the tables; reset sets it to null, and equals then never matches, so
   * the next getInstance loads again.
   */
  private String loaded;
  private Hashtable strings = new Hashtable();
  private Vector cycleEntries = new Vector();
  private Vector profileEntries = new Vector();

  /** The data, loaded in the current language if it is not. */
  public static BioData getInstance() {
    String current = Mid.languageCodes[Mid.languageIndex];
    if (!current.equals(instance.loaded)) {
      instance.setLanguage(current);
      load(current);
    }
    return instance;
  }

  /**
   * Does not set language itself; getInstance calls setLanguage before calling this.
   */
  public static void load(String language) {
    instance.reset();
    String[] lines = ResourceLoader.loadStrings("bio" + language + ".dat");
    for (int i = 0; i < lines.length; i++) {
      // A record needs all of its fields or the index throws. A '|' inside a text ends that field
      // and drops the rest, so "s|k|a|b" stores "a". An empty line gives the single field "" and
      // matches no kind.
      String[] fields = split(lines[i]);
      if (fields[0].equals("s")) {
        instance.strings.put(fields[1], fields[2]);
      } else if (fields[0].equals("c")) {
        CycleEntry entry = new CycleEntry();
        entry.period = Integer.parseInt(fields[1]);
        entry.minValue = Integer.parseInt(fields[2]);
        entry.maxValue = Integer.parseInt(fields[3]);
        entry.text = fields[4];
        instance.cycleEntries.addElement(entry);
      } else if (fields[0].equals("d")) {
        // Calendar.getInstance starts from the current moment in the default time zone, so every
        // time field is cleared below and the entry holds midnight of the given day.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, Integer.parseInt(fields[2]));
        calendar.set(Calendar.MONTH, Integer.parseInt(fields[3]));
        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(fields[4]));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        instance.profileEntries.addElement(new DateEntry(fields[1], calendar.getTime()));
      }
    }
    // Set only after every line has parsed; if a line throws, loaded stays null from reset and the
    // next getInstance tries again.
    instance.loaded = language;
  }

  /**
   * For example "c|23|-100|-50|Low" gives {"c", "23", "-100", "-50", "Low"}. A trailing '|' adds
   * an empty last field.
   */
  private static String[] split(String line) {
    Vector fields = new Vector();
    int start = 0;
    int end;
    while ((end = line.indexOf('|', start)) >= 0) {
      fields.addElement(line.substring(start, end));
      start = end + 1;
    }
    fields.addElement(line.substring(start));
    String[] result = new String[fields.size()];
    fields.copyInto(result);
    return result;
  }

  public void reset() {
    strings.clear();
    cycleEntries.removeAllElements();
    profileEntries.removeAllElements();
    loaded = null;
  }

  public void setLanguage(String code) {
    language = code;
  }

  public String getLanguage() {
    return language;
  }

  /**
   * Hashtable.get gives null for a key the file did not define.
   */
  public String getString(String key) {
    return (String) strings.get(key);
  }

  public Vector getCycleEntries() {
    return cycleEntries;
  }

  public Vector getProfileEntries() {
    return profileEntries;
  }
}

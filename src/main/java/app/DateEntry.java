package app;

import java.util.Date;

/**
 * A profile entry that holds a date.
 */
public final class DateEntry extends ProfileEntry {
  private Date date;

  public DateEntry(String name, Date date) {
    this.name = name;
    this.date = date;
  }

  public Date getDate() {
    return date;
  }
}

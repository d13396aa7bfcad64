/*
 * Starts the program once: startApp reads the saved settings into the shared static fields, shows
 * a new GameCanvas and runs its gameLoop on a new thread, ending the MIDlet when the loop returns.
 * Settings and birth date each live as record 1 of their own record store, read and written
 * through readRecord and writeRecord, which swallow storage errors.
 */
package app.movisol;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import app.GameCanvas;

/**
 * The MIDlet: loads the saved settings, shows the GameCanvas and runs its game loop.
 */
public final class Mid extends MIDlet {
  public static Mid midlet;
  public static GameCanvas gameCanvas;
  public static String version;
  public static String platformUrl;

  /** -1 until a language has been chosen. */
  public static int languageIndex = -1;
  public static String[] languageCodes = {"en", "fr", "de", "it", "es"};
  public static String[] itemNames = {"English", "Fran\u00e7ais", "Deutsch", "Italiano", "Espa\u00f1ol"};
  public static boolean soundOn = true;
  public static boolean vibrationOn = true;

  /** {year, month, day}, month 0-based as in Calendar. */
  public static int[] USER_DATE_BIRTH = new int[3];

  /** The purchase gate: nothing in this program sets it. */
  public static int[] unlocked = new int[3];

  /** Set once the MIDlet has told the host that it ended: each way out ends it once. */
  private boolean ended;

  protected void startApp() {
    // The host may call startApp again after a pause; this guard keeps a second canvas and loop
    // thread from being made.
    if (midlet == this) {
      return;
    }
    midlet = this;
    version = getAppProperty("MIDlet-Version");
    platformUrl = getAppProperty("Platform-URL");
    byte[] settings = readRecord("settings");
    if (settings != null) {
      // Byte 0 is the language index, read back signed so a saved -1 stays -1; bytes 1 and 2 are 1
      // for sound and vibration on.
      languageIndex = settings[0];
      soundOn = settings[1] == 1;
      vibrationOn = settings[2] == 1;
    }
    gameCanvas = new GameCanvas();
    Display.getDisplay(this).setCurrent(gameCanvas);
    // The loop runs off the host's thread so startApp can return.
    new Thread() {
      public void run() {
        gameCanvas.gameLoop();
        close();
      }
    }.start();
  }

  protected void pauseApp() {
  }

  protected void destroyApp(boolean unconditional) {
  }

  public void close() {
    if (!ended) {
      ended = true;
      notifyDestroyed();
    }
  }

  public static void saveSettings() {
    writeRecord("settings", new byte[] {(byte) languageIndex, (byte) (soundOn ? 1 : 0), (byte) (vibrationOn ? 1 : 0)});
  }

  public static void saveBirthDate(int[] date) {
    // Twelve bytes: year, month, day as big-endian ints, in the order loadBirthDate reads them.
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    try {
      for (int i = 0; i < 3; i++) {
        out.writeInt(date[i]);
      }
    } catch (Exception e) {
    }
    writeRecord("birthdate", bytes.toByteArray());
  }

  public static void loadBirthDate() {
    byte[] data = readRecord("birthdate");
    if (data == null) {
      return;
    }
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
    try {
      // A record shorter than twelve bytes stops at the first missing int, leaving the rest of
      // USER_DATE_BIRTH as it was.
      for (int i = 0; i < 3; i++) {
        USER_DATE_BIRTH[i] = in.readInt();
      }
    } catch (Exception e) {
    }
  }

  private static byte[] readRecord(String name) {
    try {
      RecordStore store = RecordStore.openRecordStore(name, true);
      // Created empty on first use, the store then has no records, so the caller gets null.
      byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
      store.closeRecordStore();
      return data;
    } catch (Exception e) {
      return null;
    }
  }

  private static void writeRecord(String name, byte[] data) {
    try {
      RecordStore store = RecordStore.openRecordStore(name, true);
      // The first write adds record 1; later ones overwrite it.
      if (store.getNumRecords() > 0) {
        store.setRecord(1, data, 0, data.length);
      } else {
        store.addRecord(data, 0, data.length);
      }
      store.closeRecordStore();
    } catch (Exception e) {
    }
  }
}

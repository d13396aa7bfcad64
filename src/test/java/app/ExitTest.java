/*
 * Runs the MIDlet with a file record store under an emptied home directory, switches vibration
 * off, exits through the confirmation and restarts, checking that Mid's vibration flag and
 * language index come back from storage; assertEnded, shared with MoreAppsTest, checks that the
 * game loop has stopped.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;

import org.junit.Test;

import app.movisol.Mid;

/** Exit ends the program; the settings chosen before survive a restart. */
public class ExitTest {

  @Test
  public void vibrationOffAndTheLanguageSurviveExitAndRestart() {
    File home = new File("target/phone-home");
    deleteAll(home);
    System.setProperty("user.home", home.getAbsolutePath());
    Phone.startInMenu("--rms", "file");
    Phone.choose("Vibration");
    Phone.choose("Off");
    Phone.waitFor("Start");
    assertFalse(Mid.vibrationOn);
    Phone.choose("Exit");
    Phone.waitFor("Do you want to exit?");
    Phone.key(Phone.FIRE);
    assertEnded();

    // Both fields get values the restart must overwrite, so the checks below fail if the stored
    // settings were not read back.
    Mid.vibrationOn = true;
    Mid.languageIndex = -1;
    Phone.start("--rms", "file");
    Phone.waitFor("Press a key");
    assertFalse(Mid.vibrationOn);
    assertEquals(0, Mid.languageIndex);
  }

  /** The game loop has stopped: the time stands still. */
  static void assertEnded() {
    Phone.sleep(200);
    long time = GameCanvas.timeMillis;
    Phone.sleep(300);
    assertEquals(time, GameCanvas.timeMillis);
  }

  private static void deleteAll(File file) {
    File[] children = file.listFiles();
    for (int i = 0; children != null && i < children.length; i++) {
      deleteAll(children[i]);
    }
    file.delete();
  }
}

package app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.device.j2se.J2SEDevice;

import app.movisol.Mid;

/** Start vibrates while the Vibration option is On, and not once it is Off. */
public class VibrationTest {

  /** The host's device, counting the vibrations asked of it. */
  public static class Vibrating extends J2SEDevice {
    /**
     * Static, as the emulator builds the device itself from the class name given with -d.
     */
    static int vibrations;

    public boolean vibrate(int duration) {
      vibrations++;
      return true;
    }
  }

  @Test
  public void startVibratesOnlyWhileVibrationIsOn() {
    Phone.startInMenu("-d", Vibrating.class.getName());
    Mid.unlocked[1] = 1;
    Mid.unlocked[2] = 1;
    Phone.choose("Start");
    Phone.waitFor("Physical");
    assertEquals(1, Vibrating.vibrations);
    Phone.key(Phone.RIGHT_SOFT);
    Phone.choose("Vibration");
    Phone.choose("Off");
    Phone.backToMenu();
    Phone.choose("Start");
    Phone.waitFor("Physical");
    // Still 1: with Vibration Off, the second Start asks for none.
    assertEquals(1, Vibrating.vibrations);
  }
}

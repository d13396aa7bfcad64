/*
 * Keeps each loaded sound's bytes in a static list whose index is its id; play builds a fresh MIDI
 * player over those bytes and keeps it in the field for stop to close.
 */
package app;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the loaded MIDI sounds on MMAPI players.
 */
public final class SoundPlayer {
  private static SoundPlayer instance = new SoundPlayer();
  private static Vector sounds = new Vector();
  private Player player;

  public static SoundPlayer get() {
    return instance;
  }

  /** Loads a sound; returns its id. */
  public static int load(String name) {
    sounds.addElement(ResourceLoader.load(name));
    return sounds.size() - 1;
  }

  public void play(int id, boolean loop) {
    try {
      player = Manager.createPlayer(new ByteArrayInputStream((byte[]) sounds.elementAt(id)), "audio/midi");
      // A loop count of -1 repeats without end; 1 plays once.
      player.setLoopCount(loop ? -1 : 1);
      player.start();
    } catch (Exception e) {
      // A sound that fails to start leaves no player, so stop then does nothing.
      player = null;
    }
  }

  public void stop() {
    if (player != null) {
      player.close();
      player = null;
    }
  }
}

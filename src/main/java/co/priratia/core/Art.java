/*
 * Loads sounds by number from the sounds/ asset folder and caches each one in a static map. It
 * also keeps the last sound played, so that one alone can be stopped later.
 */
package co.priratia.core;

import static playn.core.PlayN.assets;

import java.util.HashMap;
import java.util.Map;

import playn.core.Sound;

/**
 * Sounds by number: 199 is the menu music, 198 the click, and each picture has its own (Figures).
 */
public class Art {

  private static final Map<Integer, Sound> sounds = new HashMap<Integer, Sound>();
  /**
   * Only the most recent sound from playSound is kept here, so earlier sounds keep playing when
   * stopLatest runs.
   */
  private static Sound latest;

  /**
   * Each sound is loaded once and then reused.
   */
  public static Sound getSound(int id) {
    if (!sounds.containsKey(id)) {
      sounds.put(id, assets().getSound("sounds/" + id));
    }
    return sounds.get(id);
  }

  /**
   * Plays the sound and remembers it, so that stopLatest() can stop it.
   */
  public static void playSound(int id) {
    latest = getSound(id);
    latest.play();
  }

  public static void stopLatest() {
    if (latest != null) {
      latest.stop();
    }
  }
}

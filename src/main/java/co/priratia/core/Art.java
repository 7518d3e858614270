package co.priratia.core;

import static playn.core.PlayN.assets;

import playn.core.Sound;

/**
 * Sounds by number: 199 is the menu music, 198 the click, and each picture has its own (Figures).
 */
public class Art {

  private static Sound latest;

  public static Sound getSound(int id) {
    return assets().getSound("sounds/" + id);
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

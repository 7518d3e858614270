/*
 * The services Launcher calls on its host. LauncherJava implements them for the desktop, and the
 * tests record the ad, store and close calls.
 */
package co.priratia.core;

import playn.core.Image;

/**
 * What Launcher asks of the platform that hosts it: the store, the ads, the screen and saving.
 */
public interface LauncherInterface {

  boolean isUnlocked();

  float getScreenDensity();

  void showAds();

  void hideAds();

  void showInter();

  /**
   * Offers the full version; fromSave is true when the popup replaces a refused save.
   */
  void showLitePopup(boolean fromSave);

  void saveImage(Image image, String name);

  void closeLauncher();
}

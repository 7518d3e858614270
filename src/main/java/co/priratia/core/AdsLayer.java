/*
 * Builds the black strip that lies under the ad banner. Each call recomputes its height from the
 * host's screen density and stores it in a public static field, so readers of ADS_LAYER_HEIGHT_PX
 * see the latest call's value.
 */
package co.priratia.core;

import static playn.core.PlayN.graphics;

import playn.core.CanvasImage;
import playn.core.ImageLayer;

/**
 * The black strip across the top of the screen that the ad banner covers while the app is locked.
 */
public class AdsLayer {

  /**
   * The strip's height: 50 px times the screen density, set by the first addBlackBanner call.
   */
  public static int ADS_LAYER_HEIGHT_PX = 50;

  /**
   * A black strip from x (0 when null) to the right edge, as a layer that the caller adds.
   */
  public static ImageLayer addBlackBanner(LauncherInterface launcher, Integer x) {
    // The result is truncated to int, so a density of 1.5 gives 75 px and a density of 1 gives 50
    // px.
    ADS_LAYER_HEIGHT_PX = (int)(50 * launcher.getScreenDensity());
    int left = (x == null) ? 0 : x;
    // The strip's width is whatever lies right of the offset, so with x 100 on a 480 px screen it
    // is 380 px wide.
    CanvasImage image = graphics().createImage(Launcher.width - left, ADS_LAYER_HEIGHT_PX);
    image.canvas().setFillColor(0xFF000000);
    image.canvas().fillRect(0, 0, image.width(), image.height());
    ImageLayer banner = graphics().createImageLayer(image);
    banner.setTranslation(left, 0);
    return banner;
  }
}

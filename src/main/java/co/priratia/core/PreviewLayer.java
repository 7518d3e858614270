/*
 * Shows one square swatch, a quarter of the screen height on a side, centred vertically near the
 * left. setColor repaints it opaque and cancels any fade. fadeOut starts a fade, and update lowers
 * the alpha until it destroys the layer.
 */
package co.priratia.core;

import static playn.core.PlayN.graphics;

import playn.core.CanvasImage;
import playn.core.ImageLayer;

/**
 * A large swatch of the colour just picked, shown beside the palette and faded out after release.
 */
public class PreviewLayer {

  private static final float FADE_MS = 500;

  public ImageLayer il;
  private CanvasImage image;
  private boolean fading = false;

  public PreviewLayer() {
    int size = Launcher.height / 4;
    image = graphics().createImage(size, size);
    il = graphics().createImageLayer(image);
    // Placing it at height / 8 + 10 puts it just right of an area one eighth of the height wide.
    il.setTranslation(Launcher.height / 8 + 10, (Launcher.height - size) / 2);
    graphics().rootLayer().add(il);
  }

  public void setColor(int color) {
    image.canvas().setFillColor(color);
    image.canvas().fillRect(0, 0, image.width(), image.height());
    fading = false;
    il.setAlpha(1);
  }

  public void fadeOut() {
    fading = true;
  }

  public void update(float delta) {
    if (fading) {
      // Alpha falls by delta / 500 on each update, so it reaches 0 after 500 units of delta in
      // all, which is 20 updates at delta 25.
      il.setAlpha(il.alpha() - delta / FADE_MS);
      if (il.alpha() <= 0) {
        il.destroy();
      }
    }
  }
}

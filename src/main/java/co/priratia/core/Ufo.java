/*
 * A Ufo image appears centred where it is made and moves at random speeds. Each update first
 * reverses it if this tick's press hits it, then moves it only while no finger is down. Finally,
 * once it is wholly outside the screen, update destroys its layer and flags toBeRemoved.
 */
package co.priratia.core;

import static playn.core.PlayN.assets;
import static playn.core.PlayN.graphics;

import playn.core.GroupLayer;
import playn.core.ImageLayer;
import playn.core.Layer;

/**
 * A Ufo of the touch-play mode: it hovers while a finger is down, drifts otherwise, turns back
 * when tapped, and is removed once it has left the screen.
 */
public class Ufo {

  public boolean toBeRemoved = false;
  private ImageLayer layer;
  private float speedX, speedY;

  /**
   * Appears centred on x, y.
   */
  public Ufo(GroupLayer parent, float x, float y) {
    layer = graphics().createImageLayer(assets().getImage("images/ufo.png"));
    layer.setScale(Launcher.multHeight);
    // The translation is the top-left corner, so half the scaled size is subtracted to centre the
    // Ufo on the point.
    layer.setTranslation(x - layer.scaledWidth() / 2, y - layer.scaledHeight() / 2);
    // Always some sideways speed, so that in time it leaves the screen.
    speedX = (float)(0.02 + Math.random() * 0.05) * Launcher.multHeight;
    if (Math.random() > .5) {
      speedX = -speedX;
    }
    // The vertical speed is between -0.05 and 0.05 × multHeight per unit of delta, so the Ufo may
    // drift up, drift down or barely move vertically.
    speedY = (float)(Math.random() - .5) * 0.1f * Launcher.multHeight;
    parent.add(layer);
  }

  public boolean isHover(float x, float y) {
    return Layer.Util.hitTest(layer, x, y);
  }

  /**
   * pinchX, pinchY is the point of a press in this tick, -1 when there was none.
   */
  public void update(float delta, float pinchX, float pinchY, boolean touching) {
    // A pinchX of -1 means there was no press this tick, so the hit test is skipped. A hit
    // reverses both speeds, sending the Ufo back along its path.
    if (pinchX >= 0 && isHover(pinchX, pinchY)) {
      speedX = -speedX;
      speedY = -speedY;
    }
    // While a finger is down the Ufo stays put, though a press on it can still flip its direction.
    if (!touching) {
      layer.setTranslation(layer.tx() + speedX * delta, layer.ty() + speedY * delta);
    }
    // The off-screen test uses the top-left corner and the scaled size. The Ufo is out once its
    // left edge passes the width or its right edge passes 0, and the same holds vertically.
    if (layer.tx() > Launcher.width || layer.ty() > Launcher.height
        || layer.tx() + layer.scaledWidth() < 0 || layer.ty() + layer.scaledHeight() < 0) {
      destroy();
      toBeRemoved = true;
    }
  }

  public void destroy() {
    layer.destroy();
  }
}

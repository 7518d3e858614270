/*
 * A fish layer, scaled by multHeight, moves only sideways on each update and bounces between the
 * left edge and the screen's right edge. toBeRemoved is a flag for the owner, and nothing in this
 * class sets it.
 */
package co.priratia.core;

import static playn.core.PlayN.assets;
import static playn.core.PlayN.graphics;

import playn.core.GroupLayer;
import playn.core.ImageLayer;

/**
 * A fish of type 1, 2 or 3 that swims across the aquarium and turns at the edges.
 */
public class Fish {

  public boolean toBeRemoved = false;
  private ImageLayer layer;
  private float speed;

  /**
   * Starts at x, y, or somewhere on the screen where they are null.
   */
  public Fish(GroupLayer parent, int type, Float x, Float y) {
    layer = graphics().createImageLayer(assets().getImage("images/fish" + type + ".png"));
    layer.setScale(Launcher.multHeight);
    layer.setTranslation((x == null) ? (float)(Math.random() * Launcher.width) : x,
        (y == null) ? (float)(Math.random() * Launcher.height * 0.8f) : y);
    // Higher types swim faster, in a random direction: type 3 moves 0.11 × multHeight per unit of
    // delta and type 1 moves 0.07.
    speed = (0.05f + 0.02f * type) * Launcher.multHeight * (Math.random() > .5 ? 1 : -1);
    parent.add(layer);
  }

  public void update(float delta) {
    float x = layer.tx() + speed * delta;
    // The fish turns only while heading outward, so one that is already past an edge and coming
    // back is not flipped again on every tick.
    if ((x < 0 && speed < 0) || (x + layer.scaledWidth() > Launcher.width && speed > 0)) {
      speed = -speed;
    }
    layer.setTranslation(x, layer.ty());
  }

  public void destroy() {
    layer.destroy();
  }
}

/*
 * A bubble image, scaled by multHeight and added to the given group, moves up on each update. Once
 * it is wholly above the screen it is only flagged, and destroy() must still be called to remove
 * its layer.
 */
package co.priratia.core;

import static playn.core.PlayN.assets;
import static playn.core.PlayN.graphics;

import playn.core.GroupLayer;
import playn.core.ImageLayer;

/**
 * A bubble that rises from where it was made and is disposable once it has left the top.
 */
public class Bubble {

  public boolean disposable = false;
  private ImageLayer layer;

  public Bubble(GroupLayer parent, Float x, Float y) {
    layer = graphics().createImageLayer(assets().getImage("images/bubble.png"));
    layer.setScale(Launcher.multHeight);
    layer.setTranslation(x, y);
    parent.add(layer);
  }

  public void update(float delta) {
    // The bubble rises 0.08 × multHeight px per unit of delta, so with multHeight 2 and delta 16
    // it moves about 2.6 px.
    layer.setTranslation(layer.tx(), layer.ty() - 0.08f * Launcher.multHeight * delta);
    // The bubble's bottom edge above 0 means it is fully off the top.
    if (layer.ty() + layer.scaledHeight() < 0) {
      disposable = true;
    }
  }

  public void destroy() {
    layer.destroy();
  }
}

/*
 * Shows a full-screen info image on the root layer and tears it down on any pointer press.
 */
package co.priratia.core;

import static playn.core.PlayN.assets;
import static playn.core.PlayN.graphics;

import playn.core.ImageLayer;
import playn.core.Pointer;

/**
 * The info page over the menu; a tap closes it, and Launcher's update() sees il destroyed.
 */
public class InfoPageLayer {

  public ImageLayer il;

  public InfoPageLayer() {
    il = graphics().createImageLayer(assets().getImage("images/info_page.png"));
    // Each axis is stretched on its own to fit the screen, so the image's aspect ratio is not
    // kept.
    il.setScale(Launcher.width / il.width(), Launcher.height / il.height());
    graphics().rootLayer().add(il);
  }

  public void onPointerStart(Pointer.Event event) {
    destroy();
  }

  public void destroy() {
    il.destroy();
  }
}

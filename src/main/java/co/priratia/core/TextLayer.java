/*
 * Lays out the text in a bold Sans font of size 24 × multHeight, draws it in black into an image
 * sized to the layout, and shows it at x, y on the root layer. update adds up delta and flags the
 * text disposable after 3000 units. destroy() removes the layer.
 */
package co.priratia.core;

import static playn.core.PlayN.graphics;

import playn.core.Canvas;
import playn.core.CanvasImage;
import playn.core.Font;
import playn.core.ImageLayer;
import playn.core.TextFormat;
import playn.core.TextLayout;

/**
 * A line of text, such as a picture's name, shown for a while at x, y on a layer of its own over
 * the picture's canvas.
 */
public class TextLayer {

  private static final float SHOW_MS = 3000;

  public boolean disposable = false;
  private ImageLayer layer;
  private float shownFor = 0;

  public TextLayer(int x, int y, Canvas canvas, String text) {
    TextLayout layout = graphics().layoutText(text, new TextFormat().withFont(
        graphics().createFont("Sans", Font.Style.BOLD, 24 * Launcher.multHeight)));
    // The image is exactly the size of the layout, so the text is drawn at 0, 0 with no margin.
    CanvasImage image = graphics().createImage(layout.width(), layout.height());
    image.canvas().setFillColor(0xFF000000);
    image.canvas().fillText(layout, 0, 0);
    layer = graphics().createImageLayer(image);
    layer.setTranslation(x, y);
    graphics().rootLayer().add(layer);
  }

  public void update(float delta) {
    shownFor += delta;
    // The comparison is strictly greater, so at delta 25 the flag is set on the 121st update, when
    // 3025 units have passed.
    if (shownFor > SHOW_MS) {
      disposable = true;
    }
  }

  public void destroy() {
    layer.destroy();
  }
}

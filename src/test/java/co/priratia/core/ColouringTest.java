/*
 * Drives the colouring screen with simulated mouse events and checks the results by reading pixels
 * back from the drawing image ci or from the saved PNG. Positions come from the game's own layers
 * and palette spacing.
 */
package co.priratia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

import playn.core.GroupLayer;
import playn.core.Image;
import playn.core.PlayN;

public class ColouringTest extends GameTest {

  private void open() throws Exception {
    start(false);
    // In the locked menu this point, centred and five-eighths down, starts colouring. The calls
    // made so far are then cleared, so later checks see only calls the test itself causes.
    click(Launcher.width / 2, Launcher.height * 5 / 8);
    host.calls.clear();
  }

  private static int pixel(Image image, float x, float y) {
    int[] rgb = new int[1];
    image.getRgb((int)x, (int)y, 1, 1, rgb, 0, 1);
    return rgb[0];
  }

  private float middleX() {
    return game.il.tx() + game.il.scaledWidth() / 2;
  }

  private float middleY() {
    return game.il.ty() + game.il.scaledHeight() / 2;
  }

  @Test
  public void openingShowsPaletteUnderTheOutlineAndTheButtons() throws Exception {
    open();
    assertTrue(game.gameStarted && game.isDrawing);
    int swatch = game.spacePalettePerCol;
    // Swatches run down two columns of 16, each spacePalettePerCol high. Index 17 is column 1, row
    // 1, read at (swatch + 2, swatch + 1), and index 31 is the last swatch of column 1.
    assertEquals(game.palette[0], pixel(game.ci, 1, 1));
    assertEquals(game.palette[17], pixel(game.ci, swatch + 2, swatch + 1));
    assertEquals(game.palette[31], pixel(game.ci, swatch + 2, 15 * swatch + 1));
    GroupLayer root = PlayN.graphics().rootLayer();
    assertTrue(root.get(0) == game.paletteLayer && root.get(1) == game.il);
    assertTrue(game.forwardImageL.parent() == root && game.saveImageL.parent() == root
        && game.eraserImageL.parent() == root && game.brushImageL.parent() == root);
    assertTrue(game.blackBanner.parent() == root);
  }

  @Test
  public void swatchPicksThePenWithAFadingPreviewThenTapsAndDragsPaint() throws Exception {
    open();
    int red = game.palette[2];
    // x 1 with y 2 × swatch + 1 lands on the third swatch of the first column, which is
    // palette[2].
    mouse("Down", 1, 2 * game.spacePalettePerCol + 1);
    assertTrue(game.pl.il.parent() == PlayN.graphics().rootLayer());
    mouse("Up", 1, 2 * game.spacePalettePerCol + 1);
    update(30);
    assertNull(game.pl);
    float x = middleX(), y = middleY();
    click(x, y);
    assertEquals(red, pixel(game.ci, x, y));
    mouse("Down", x, y + 40);
    mouse("Move", x + 2, y + 40);
    // The checked point x + 50 lies between two Move points, so it is only red if the stroke is
    // drawn along the drag rather than at each event alone.
    mouse("Move", x + 100, y + 40);
    mouse("Up", x + 100, y + 40);
    assertEquals(red, pixel(game.ci, x + 50, y + 40));
  }

  @Test
  public void eraserPaintsWhiteAndBrushCyclesItsSize() throws Exception {
    open();
    float x = middleX(), y = middleY();
    click(1, 1);
    // Clicking (1, 1) picks palette[0], which paints black.
    click(x, y);
    assertEquals(0xFF000000, pixel(game.ci, x, y));
    click(game.eraserImageL.tx() + 2, game.eraserImageL.ty() + 2);
    click(x, y);
    assertEquals(0xFFFFFFFF, pixel(game.ci, x, y));
    float brushX = game.brushImageL.tx() + 2, brushY = game.brushImageL.ty() + 2;
    int[] sizes = new int[3];
    for (int i = 0; i < 3; i++) {
      click(brushX, brushY);
      sizes[i] = game.brushSize;
    }
    assertEquals("[3, 1, 2]", java.util.Arrays.toString(sizes));
  }

  @Test
  public void forwardShowsTheNextPictureAndWrapsToTheFirst() throws Exception {
    open();
    // The test starts one picture before the last. Pictures are numbered from 1, so going forward
    // past numImages wraps back to 1.
    game.actualImage = Launcher.numImages - 1;
    float x = Launcher.width - 2, y = game.forwardImageL.ty() + 2;
    click(x, y);
    assertEquals(Launcher.numImages, game.actualImage);
    click(x, y);
    assertEquals(1, game.actualImage);
    assertTrue(host.calls.contains("ads"));
  }

  @Test
  public void saveWritesDrawingAndOutlineThenTheFourthShowsThePopup() throws Exception {
    open();
    // The file is named after the picture number, and deleting it first ensures the later read
    // sees only this save.
    File file = new File(game.actualImage + ".png");
    file.delete();
    click(1, 2 * game.spacePalettePerCol + 1);
    float x = middleX(), y = middleY();
    click(x, y);
    click(Launcher.width - 2, Launcher.height - 2);
    BufferedImage saved = ImageIO.read(file);
    assertEquals(game.palette[2], saved.getRGB((int)x, (int)y));
    // One scale step right of the outline's left edge is black from the outline. Meanwhile (1, 1),
    // a swatch on screen, is white in the file, so the save holds the drawing and outline but not
    // the palette.
    assertEquals(0xFF000000, saved.getRGB((int)(game.il.tx() + game.il.scaleX()), (int)y));
    assertEquals(0xFFFFFFFF, saved.getRGB(1, 1));
    assertEquals("1", PlayN.storage().getItem(Launcher.SAVED_PERSISTED_NAME));

    // With three saves already counted for a locked host, the fourth save writes nothing and shows
    // the popup instead.
    PlayN.storage().setItem(Launcher.SAVED_PERSISTED_NAME, "3");
    open();
    file = new File(game.actualImage + ".png");
    file.delete();
    click(Launcher.width - 2, Launcher.height - 2);
    assertFalse(file.exists());
    assertTrue(host.calls.contains("popup"));
  }
}

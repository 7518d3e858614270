/*
 * Exercises touch play, started by a click away from the menu buttons: Ufos made by holding, their
 * removal once off-screen, the return to the menu, and the info page.
 */
package co.priratia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import playn.core.PlayN;

public class TouchPlayTest extends GameTest {

  @Test
  public void holdingAddsOneUfoAtThePointAndNoneOnAnExistingOne() throws Exception {
    start(false);
    click(100, 100);
    assertTrue(game.gameStarted && !game.isDrawing);
    assertTrue(game.buttonsLayer.destroyed());
    mouse("Down", 300, 200);
    // One tick with the finger down adds a Ufo where the finger is held.
    update(1);
    assertEquals(1, Launcher.ufos.size());
    assertTrue(Launcher.ufos.get(0).isHover(300, 200));
    update(5);
    mouse("Up", 300, 200);
    // Pressing again where the Ufo still hovers adds no second one.
    mouse("Down", 300, 200);
    update(5);
    mouse("Up", 300, 200);
    assertEquals(1, Launcher.ufos.size());
  }

  private void touchPlayWithAUfo() throws Exception {
    start(false);
    click(100, 100);
    mouse("Down", 300, 200);
    update(1);
    mouse("Up", 300, 200);
  }

  @Test
  public void ufoIsDroppedOnceItHasLeftTheScreen() throws Exception {
    touchPlayWithAUfo();
    Ufo ufo = Launcher.ufos.get(0);
    // Many ticks with no finger down, so the Ufo drifts until it leaves the screen.
    update(5000);
    assertTrue(ufo.toBeRemoved);
    assertTrue(Launcher.ufos.isEmpty());
  }

  @Test
  public void backFromTheGameShowsTheMenuAgain() throws Exception {
    touchPlayWithAUfo();
    host.calls.clear();
    back();
    assertFalse(game.gameStarted);
    assertEquals(3, Launcher.fishes.size()); // the game's fish and Ufos are not kept hidden
    assertTrue(Launcher.ufos.isEmpty());
    assertEquals(4, game.buttonsLayer.size());
    assertEquals(5, game.mainMenuLayer.size()); // one background, the buttons and three fish
    assertTrue(game.mainMenuLayer.parent() == PlayN.graphics().rootLayer());
    assertTrue(host.calls.contains("ads"));
  }

  @Test
  public void infoPageClosesOnATapAndOnTheBackKey() throws Exception {
    start(false);
    // The bottom-right corner is the info button in the locked menu.
    click(Launcher.width - 1, Launcher.height - 1);
    assertTrue(game.inInfoPage && game.infoPageL.il.parent() == PlayN.graphics().rootLayer());
    click(100, 100);
    // The tap destroys the page's layer, and the tick lets the game notice this and leave the info
    // page.
    update(1);
    assertFalse(game.inInfoPage || game.gameStarted);
    click(Launcher.width - 1, Launcher.height - 1);
    // Back here closes the page rather than the app, as the absent close call shows.
    back();
    update(1);
    assertFalse(game.inInfoPage);
    assertFalse(host.calls.contains("close"));
  }
}

/*
 * Checks the main menu for locked and unlocked hosts, the stored play time together with the ad
 * and popup calls it triggers, and the back key's one-second guard.
 */
package co.priratia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import playn.core.Events;
import playn.core.Key;
import playn.core.Keyboard;
import playn.core.PlayN;

public class MenuTest extends GameTest {

  @Test
  public void lockedMenuHasBannerUnlockButtonAndFish() throws Exception {
    start(false);
    assertEquals(Launcher.width, PlayN.graphics().screenWidth());
    assertTrue(game.blackBanner.parent() == PlayN.graphics().rootLayer());
    assertEquals(50, game.blackBanner.scaledHeight(), 0);
    assertEquals(4, game.buttonsLayer.size()); // play, colour, unlock, info
    assertEquals(3, Launcher.fishes.size());
    float fishX = game.mainMenuLayer.get(2).tx(); // after the background and the buttons
    // Ticks until a bubble appears, up to 1000 times, which also gives the fish time to move.
    for (int i = 0; i < 1000 && game.bubbles.isEmpty(); i++) {
      update(1);
    }
    assertFalse(game.bubbles.isEmpty());
    assertTrue(fishX != game.mainMenuLayer.get(2).tx());
    // A bottom-centre click hits the unlock button when locked, giving an ad call and then the
    // popup. When unlocked, the same click starts colouring.
    click(Launcher.width / 2, Launcher.height - 5);
    assertEquals(Arrays.asList("ads", "popup"), host.calls);
  }

  @Test
  public void unlockedMenuHasNoBannerAndTwoHalves() throws Exception {
    start(true);
    assertTrue(game.blackBanner == null);
    assertEquals(3, game.buttonsLayer.size());
    click(Launcher.width / 2, Launcher.height - 5);
    assertTrue(game.isDrawing && game.gameStarted);
    assertEquals(Collections.emptyList(), host.calls);
  }

  @Test
  public void playTimeIsStoredEveryMinuteAndReadBackAtStart() throws Exception {
    // 479975 is 25 short of eight minutes, so the single tick after the game starts crosses the
    // minute mark.
    PlayN.storage().setItem("toddFish", "" + (8 * 60000 - 25));
    start(false);
    click(10, 10);
    host.calls.clear();
    update(1);
    assertEquals(Arrays.asList("inter"), host.calls);
    // The play time is written back as a float's string form.
    assertEquals("480000.0", PlayN.storage().getItem("toddFish"));
  }

  @Test
  public void interstitialEveryFiveMinutesAfter33AndLitePopupEvery11() throws Exception {
    assertEquals(Arrays.asList(), callsAtMinute(25)); // a multiple of 5 before 33 minutes
    assertEquals(Arrays.asList("inter"), callsAtMinute(35));
    assertEquals(Arrays.asList("popup"), callsAtMinute(11));
  }

  private Object callsAtMinute(int minute) throws Exception {
    // Sets the same scene for any minute: stored time 25 short of it, touch play started by the
    // click at 10, 10, earlier calls cleared, then one tick.
    PlayN.storage().setItem("toddFish", "" + (minute * 60000 - 25));
    start(false);
    click(10, 10);
    host.calls.clear();
    update(1);
    return host.calls;
  }

  @Test
  public void backKeyWithinASecondIsIgnoredThenClosesFromMenu() throws Exception {
    start(false);
    // Sent right after start, so it falls inside the one-second guard and is ignored.
    game.onKeyUp(new Keyboard.Event.Impl(new Events.Flags.Impl(), 0, Key.B));
    assertFalse(host.calls.contains("close"));
    back();
    assertTrue(host.calls.contains("close"));
  }
}

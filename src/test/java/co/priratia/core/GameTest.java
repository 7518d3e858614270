/*
 * Base for the game tests. It registers a headless desktop platform once per JVM and resets the
 * stored values and the static fish and Ufo lists before each test. It also gives helpers that
 * start a fresh Launcher and feed it mouse events, ticks and the back key.
 */
package co.priratia.core;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;

import co.priratia.java.LauncherJava;
import playn.core.Events;
import playn.core.Key;
import playn.core.Keyboard;
import playn.core.PlayN;
import playn.java.JavaPlatform;

/**
 * Starts the game as LauncherJava does, on a headless platform (still under an X display), with a
 * host whose ad, store and exit calls are recorded; the mouse is driven as JavaMouse drives it.
 */
public abstract class GameTest {

  /**
   * Host keeps LauncherJava's unlock flag, density and saveImage, so saves really write files.
   * Only the ad, store and close calls are replaced by records.
   */
  static class Host extends LauncherJava {
    List<String> calls = new ArrayList<String>();

    @Override
    public void showAds() {
      calls.add("ads");
    }

    @Override
    public void showInter() {
      calls.add("inter");
    }

    @Override
    public void showLitePopup(boolean fromSave) {
      calls.add("popup");
    }

    @Override
    public void closeLauncher() {
      calls.add("close");
    }
  }

  /**
   * PlayN's platform is set once per process, so it is registered once and reused by later test
   * classes in the same JVM.
   */
  private static boolean registered = false;
  Host host;
  Launcher game;

  @Before
  public void platform() {
    if (!registered) {
      JavaPlatform.Config config = new JavaPlatform.Config();
      config.headless = true;
      config.storageFileName = "priratia-test";
      LauncherJava.register(config);
      registered = true;
    }
    PlayN.storage().removeItem("toddFish");
    PlayN.storage().removeItem(Launcher.SAVED_PERSISTED_NAME);
    // Both lists are static on Launcher and outlive each game, so they must be emptied by hand.
    Launcher.fishes.clear();
    Launcher.ufos.clear();
  }

  Launcher start(boolean unlocked) {
    host = new Host();
    host.setUnlocked(unlocked);
    game = host.game;
    game.init();
    return game;
  }

  void mouse(String action, float x, float y) throws Exception {
    // Calls the pointer's private onMouseDown, onMouseMove or onMouseUp with the current time and
    // position, as the desktop pointer would.
    Method m = PlayN.pointer().getClass().getDeclaredMethod("onMouse" + action, double.class,
        float.class, float.class);
    m.setAccessible(true);
    m.invoke(PlayN.pointer(), PlayN.currentTime(), x, y);
  }

  void click(float x, float y) throws Exception {
    mouse("Down", x, y);
    mouse("Up", x, y);
  }

  void update(int ticks) {
    for (int i = 0; i < ticks; i++) {
      // Each tick passes the game's own update rate as delta, so n ticks advance n × updateRate of
      // game time.
      game.update(game.updateRate());
    }
  }

  /**
   * The back key, a second after the last one so that it is not ignored.
   */
  void back() throws Exception {
    Thread.sleep(1010);
    game.onKeyUp(new Keyboard.Event.Impl(new Events.Flags.Impl(), PlayN.currentTime(), Key.B));
  }
}

/*
 * The desktop start and host. The desktop has no ad network and no store: showAds, hideAds,
 * showInter and showLitePopup are a plain stand-in that prints what would be shown, and
 * isUnlocked answers false (unpaid).
 */
package co.priratia.java;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import co.priratia.core.Launcher;
import co.priratia.core.LauncherInterface;
import playn.core.Image;
import playn.core.PlayN;
import playn.java.JavaAssets;
import playn.java.JavaPlatform;

/**
 * Desktop host for Launcher: it creates the game with itself as host and answers the platform
 * calls, printing a line for each ad or store call.
 */
public class LauncherJava implements LauncherInterface {

  /**
   * Each host builds exactly one Launcher when it is constructed, and saveImage updates that
   * game's savedTime.
   */
  public final Launcher game = new Launcher(this);
  private boolean unlocked = false;

  public static void main(String[] args) {
    JavaPlatform.Config config = new JavaPlatform.Config();
    // Names the file that PlayN.storage() keeps its items in, such as the save count.
    config.storageFileName = "priratia";
    register(config);
    PlayN.run(new LauncherJava().game);
  }

  /**
   * Registers PlayN's Java platform with its images loaded at once from the classpath, since
   * Launcher uses an image's layer on the line after it asks for the image.
   */
  public static void register(JavaPlatform.Config config) {
    // The subclass supplies its own assets object, so every assets().getImage call on this
    // platform goes through getImageSync.
    JavaPlatform platform = new JavaPlatform(config) {
      private final JavaAssets assets = new JavaAssets(this) {
        @Override
        public Image getImage(String path) {
          return getImageSync(path);
        }
      };

      @Override
      public JavaAssets assets() {
        return assets;
      }
    };
    PlayN.setPlatform(platform);
  }

  /**
   * For tests only: no start, argument or setting calls it.
   */
  public void setUnlocked(boolean unlocked) {
    this.unlocked = unlocked;
  }

  @Override
  public boolean isUnlocked() {
    return unlocked;
  }

  @Override
  public float getScreenDensity() {
    // A desktop pixel counts as one, so AdsLayer makes a 50 px strip, as MenuTest expects.
    return 1;
  }

  @Override
  public void showAds() {
    System.out.println("ads: banner shown");
  }

  @Override
  public void hideAds() {
    System.out.println("ads: banner hidden");
  }

  @Override
  public void showInter() {
    System.out.println("ads: interstitial shown");
  }

  @Override
  public void showLitePopup(boolean fromSave) {
    System.out.println("store: lite popup shown" + (fromSave ? " (save limit)" : ""));
  }

  /**
   * Writes the image to name.png in the working directory and counts the save.
   */
  @Override
  public void saveImage(Image image, String name) {
    // Fractional sizes are truncated. Pixels are copied as one ARGB int each, row after row with a
    // scan width of w, which is the layout setRGB takes for TYPE_INT_ARGB.
    int w = (int)image.width(), h = (int)image.height();
    int[] rgb = new int[w * h];
    image.getRgb(0, 0, w, h, rgb, 0, w);
    BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    out.setRGB(0, 0, w, h, rgb, 0, w);
    // The path is relative, so the file lands in the process's working directory and replaces any
    // earlier save of the same name.
    File file = new File(name + ".png");
    try {
      ImageIO.write(out, "png", file);
      System.out.println("saved " + file.getAbsolutePath());
    } catch (IOException e) {
      PlayN.log().error("Could not save " + file, e);
      // A failed write returns before counting, so only successful saves raise savedTime.
      return;
    }
    game.savedTime++;
    // The count is stored as a decimal string, which is why ColouringTest reads "1" back after the
    // first save.
    PlayN.storage().setItem(Launcher.SAVED_PERSISTED_NAME, "" + game.savedTime);
  }

  @Override
  public void closeLauncher() {
    System.exit(0);
  }
}

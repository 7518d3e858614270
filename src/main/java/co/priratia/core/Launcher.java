/*
 * Runs a PlayN game with an animated aquarium menu and two modes: a watch mode that shows pictures
 * with their sounds and spawns UFOs on long touches, and a colouring mode where the user paints
 * over a picture on an offscreen canvas using a 32-colour palette, an eraser and three brush
 * sizes, then saves the result. init installs one pointer listener whose onPointerStart branches
 * on inInfoPage, gameStarted and isDrawing, loads the tool button images asynchronously and builds
 * the menu. showNextImage advances actualImage and calls changeImage, whose load callback rebuilds
 * the root layer, fits the picture and creates the canvas ci that colorEvent paints into. update,
 * run every 25 ms, animates the scene and, when not unlocked, drives the timed interstitial, popup
 * and banner schedule. Fields such as ci, il, paletteLayer and the tool layers are shared by these
 * callbacks and stay null until their image or picture has loaded.
 */
package co.priratia.core;

import static playn.core.PlayN.assets;
import static playn.core.PlayN.graphics;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import playn.core.AssetWatcher;
import playn.core.Canvas;
import playn.core.CanvasImage;
import playn.core.Game;
import playn.core.Gradient;
import playn.core.GroupLayer;
import playn.core.Image;
import playn.core.ImageLayer;
import playn.core.Key;
import playn.core.Keyboard;
import playn.core.Layer;
import playn.core.Platform;
import playn.core.PlayN;
import playn.core.Pointer;
import playn.core.ResourceCallback;
import playn.core.Sound;

public class Launcher implements Game, Keyboard.Listener {

  /**
   * Thresholds and periods for the ad schedule are in milliseconds, because they are compared
   * against playingTime, which accumulates the update delta; this one is 60 minutes, after which
   * showAdsAlways is set.
   */
  private static final int SHOW_ADS_ALWAYS = 60 * 60 * 1000;
  private static final int SHOW_INTER_DOUBLED_AFTER = 33 * 60 * 1000;
  private static final int SHOW_INTER_EVERY_MS = 8 * 60 * 1000;
  private static final int SHOW_LITE_POPUP_EVERY_MS = 11 * 60 * 1000;

  /**
   * After 20 minutes of play, showAdsSometimes is set, which shows the banner on every third
   * picture (actualImage % 3 == 0).
   */
  private static final int SHOW_ADS_SOMETIMES = 20 * 60 * 1000;

  /**
   * Once playingTime passes SHOW_INTER_DOUBLED_AFTER, interstitials come every 5 minutes instead
   * of every 8.
   */
  private static final int SHOW_INTER_DOUBLED_EVERY_MS = 5 * 60 * 1000;

  /**
   * Storage key for the accumulated playingTime, read in init and written from update.
   */
  private static final String TIME_SPENT_PERSISTED_NAME = "toddFish";

  /**
   * The palette is drawn as two columns of 16 swatches down the left edge, so
   * PALETTE_NUMBERS_TOTAL is twice PALETTE_NUMBERS_PER_COL and both must stay in step with the
   * palette array length.
   */
  private static final int PALETTE_NUMBERS_PER_COL = 16;
  private static final int PALETTE_NUMBERS_TOTAL = 32;

  /**
   * Storage key for the saved-drawing count; once it reaches MAX_SAVE_DRAW, a locked install gets
   * the lite popup instead of a save.
   */
  public static final String SAVED_PERSISTED_NAME = "toddFishSavedT";
  private static final int MAX_SAVE_DRAW = 3;

  public static boolean unlocked = false;
  private LauncherInterface launcher;

  public static Image forwardImage;
  public static Image saveImage;
  public static Image eraserImage;
  public static Image brushImage;

  public static int width = 0;
  public static int height = 0;
  /**
   * Computed again in init once the screen height is known; at construction time, height still
   * holds its static value, which is 0 on first launch.
   */
  public int spacePalettePerCol = height / PALETTE_NUMBERS_PER_COL;
  public int spacePaletteTotal = spacePalettePerCol * 2;

  /**
   * Scale factor relative to a 480-pixel-high layout, applied to every button image and to the
   * extra margin beside the palette.
   */
  static float multHeight;
  private AssetWatcher watcher;

  public static int numImages = 0;
  /**
   * Thirty-two opaque ARGB colours: indices 0-15 fill the left palette column top to bottom and
   * 16-31 fill the right column, matching the index computed in colorEvent.
   */
  public int[] palette = new int[] {
      0xFF000000, 0xFF404040, 0xFFff0000, 0xFFff6a00, 0xFFffd800, 0xFFb6ff00,
      0xFF4cff00, 0xFF00ff21, 0xFF00ff90, 0xFF00ffff, 0xFF0094ff, 0xFF0026ff,
      0xFF4800ff, 0xFFb200ff, 0xFFff00dc, 0xFFff006e, 0xFFa0a0a0, 0xFF303030,
      0xFFff7f7f, 0xFFffb27f, 0xFFffe97f, 0xFFdaff7f, 0xFFa5ff7f, 0xFF7fff8e,
      0xFFffdab9, 0xFFffd700, 0xFF8b4513, 0xFFa52a2a, 0xFFd67fff, 0xFF556b2f,
      0xFFf5f5dc, 0xFFd2691e };
  ImageLayer forwardImageL;
  ImageLayer saveImageL;

  ImageLayer brushImageL;
  ImageLayer eraserImageL;
  GroupLayer mainMenuLayer;
  GroupLayer buttonsLayer;
  /**
   * Static lists shared by the menu aquarium and watch mode; update and removeFishesAndBubbles
   * remove entries through iterators while walking them.
   */
  public static List<Fish> fishes = new ArrayList<Fish>(0);
  public static List<Ufo> ufos = new ArrayList<Ufo>(0);

  /**
   * Divisor for dot coordinates in colorEvent; nothing shown changes it from 1, so dots land at
   * raw screen coordinates.
   */
  public static float mult = 1;

  boolean showAdsAlways = false;
  boolean showAdsSometimes = false;
  int showedImages = 0;
  float upTime = 0;

  public boolean gameStarted = false;
  boolean inInfoPage = false;
  InfoPageLayer infoPageL;
  public boolean paused = false;
  TextLayer tl;
  PreviewLayer pl;

  boolean goForward = true;
  List<Bubble> bubbles = new ArrayList<Bubble>();
  /**
   * Position of the latest touch start in watch mode, handed to the aquarium and UFOs for a single
   * update and then reset to -1, which means "no touch".
   */
  float pinchX = -1;
  float pinchY = -1;
  float lastTouchX;
  float lastTouchY;
  boolean startedTouch = false;
  /**
   * Milliseconds the current watch-mode touch has been held; it is set to -1 after a UFO is
   * spawned so one press spawns at most one.
   */
  float touchingSince = 0;

  public Sound startSound = Art.getSound(199);

  Image infoImage;
  ImageLayer infoLayer;
  int brushSize = 2;
  Pointer.Event previousDraggingEvent = null;
  /**
   * Base dot radius for brush size 2; sizes 1 and 3 use half and double this value.
   */
  private static final int FINGER_RADIUS = 8;
  Random r = new Random();

  private float playingTime = 0;
  private float menuTime = 0;
  public int savedTime = 0;

  ImageLayer il = null;
  ImageLayer paletteLayer = null;
  CanvasImage ci = null;
  /**
   * Layer scale that brush size 3 maps to; brush sizes 1 and 2 use 0.6 and 0.8 of it.
   */
  float brushImageLBaseScale = 1;
  int picCat = 1;
  boolean isDrawing = true;

  public Launcher(LauncherInterface li) {
    this.launcher = li;
  }

  @Override
  public void init() {
    // The screen size must be read before the palette spacing and multHeight below, because both
    // are derived from height.
    unlocked = launcher.isUnlocked();
    width = PlayN.graphics().screenWidth();
    height = PlayN.graphics().screenHeight();
    // A locked install on a screen wider than 100 pixels starts with the banner on every picture,
    // not only after SHOW_ADS_ALWAYS.
    if (!unlocked && width > 100) {
      showAdsAlways = true;
    }
    spacePalettePerCol = height / PALETTE_NUMBERS_PER_COL;
    spacePaletteTotal = spacePalettePerCol * 2;
    if (!unlocked) {
      // A missing or unparsable stored value leaves the counter at 0 instead of failing init.
      try {
        String playingTimeStr = PlayN.storage().getItem(TIME_SPENT_PERSISTED_NAME);
        if (playingTimeStr != null) {
          playingTime = Float.parseFloat(playingTimeStr);
        }
      } catch (Exception e) {
      }
      try {
        String savedTimeStr = PlayN.storage().getItem(SAVED_PERSISTED_NAME);
        if (savedTimeStr != null) {
          savedTime = Integer.parseInt(savedTimeStr);
        }
      } catch (Exception e) {
      }
    }
    // For example, a 720-pixel-high screen gives multHeight 1.5, so every button is drawn at one
    // and a half times its image size.
    multHeight = height / 480f;
    if (PlayN.platformType().equals(Platform.Type.JAVA)) {
      PlayN.graphics().ctx().setSize(width, height);
    }

    // The banner is created here only if none exists yet; initMainMenu creates a fresh one again
    // for locked installs.
    if (!unlocked && blackBanner == null) {
      blackBanner = AdsLayer.addBlackBanner(launcher, null);
    }
    PlayN.keyboard().setListener(this);
    PlayN.pointer().setListener(new Pointer.Listener() {
      @Override
      public void onPointerStart(Pointer.Event event) {
        // Touches are ignored while paused, go to the info page when it is open, and otherwise
        // depend on whether a game has started.
        if (paused) {
          return;
        }
        if (inInfoPage) {
          infoPageL.onPointerStart(event);
        } else if (gameStarted) {
          // The save button sits in the bottom-right corner; its hit box uses the save layer's
          // width and the forward layer's height.
          if (isDrawing && event.x() > (width - saveImageL.scaledWidth())
              && event.y() > (height - forwardImageL.scaledHeight())) {
            System.out.println("save image");
            // Builds the saved picture from the user's canvas, then whitens the palette strip and
            // draws the outline picture on top, fitted exactly as changeImage fits it on screen.
            CanvasImage savedImage = graphics().createImage(width, height);
            savedImage.canvas().drawImage(ci, 0, 0);
            savedImage.canvas().setFillColor(0xFFffffff);

            savedImage.canvas().fillRect(0, 0, spacePaletteTotal + 1, height);
            {
              Image original = assets().getImage(Figures.getPics(picCat).get(actualImage - 1).image);

              // The same fit rectangle as changeImage: the full height, minus the banner height
              // when a banner is shown, and the width minus the palette and a 52-unit margin.
              int availableWidth = (int)(width - spacePaletteTotal - 52 * multHeight);
              int availableHeight = height;

              boolean adsShowed = !unlocked
                  && (showAdsAlways || (showAdsSometimes && actualImage % 3 == 0));
              if (adsShowed) {
                availableHeight -= (int)(50 * launcher.getScreenDensity());
              }
              // A picture smaller in both directions is enlarged by the smaller ratio. For
              // example, with a 600x480 area and a 300x200 picture, the ratios are 2.0 and 2.4, so
              // mult is 2.0 and the result is 600x400, offset (0, 40) inside the area.
              if (original.height() < availableHeight && original.width() < availableWidth) {
                float heightRatio = 1;
                float widthRatio = 1;
                if (original.height() < availableHeight) {
                  heightRatio = availableHeight / original.height();
                }
                if (original.width() < availableWidth) {
                  widthRatio = availableWidth / original.width();
                }
                float mult;
                if (heightRatio < widthRatio) {
                  mult = heightRatio;
                } else {
                  mult = widthRatio;
                }
                savedImage
                    .canvas()
                    .translate(
                        spacePaletteTotal
                            + (availableWidth - original.width() * mult) / 2,
                        (adsShowed ? (int)(50 * launcher.getScreenDensity()) : 0)
                            + (availableHeight - original.height() * mult) / 2);
                savedImage.canvas().scale(mult, mult);
              } else if (original.height() > availableHeight || original.width() > availableWidth) {
                float heightRatio = 1;
                float widthRatio = 1;
                if (original.height() > availableHeight) {
                  heightRatio = availableHeight / original.height();
                }
                if (original.width() > availableWidth) {
                  widthRatio = availableWidth / original.width();
                }
                float mult;
                if (heightRatio < widthRatio) {
                  mult = heightRatio;
                } else {
                  mult = widthRatio;
                }
                savedImage
                    .canvas()
                    .translate(
                        spacePaletteTotal
                            + (availableWidth - original.width() * mult) / 2,
                        (adsShowed ? (int)(50 * launcher.getScreenDensity()) : 0)
                            + (availableHeight - original.height() * mult) / 2);
                savedImage.canvas().scale(mult, mult);
              } else {
                // Reached when no dimension exceeds the area and at least one equals it, so the
                // picture is not scaled; mult here is the static field.
                savedImage
                    .canvas()
                    .translate(spacePaletteTotal + (availableWidth - original.width()) / 2,
                        (adsShowed ? (int)(50 * launcher.getScreenDensity()) : 0)
                            + (availableHeight - original.height() * mult) / 2);
              }
              savedImage.canvas().drawImage(original, 0, 0);
            }

            // savedTime is only read in this code, so this check depends on the stored value
            // loaded in init.
            if (!unlocked && savedTime >= MAX_SAVE_DRAW) {
              launcher.showLitePopup(true);
            } else {
              launcher.saveImage(savedImage, actualImage + "");
            }
          } else if (isDrawing) {
            // A tap in drawing mode that is not on the save button picks a colour, selects a tool
            // or paints a dot.
            colorEvent(event, false);
          } else {
            // In watch mode, records the touch for the aquarium, for the long-press UFO timer in
            // update, and as the UFO spawn point.
            lastTouchX = pinchX = event.x();
            lastTouchY = pinchY = event.y();
            startedTouch = true;
            touchingSince = 0;
          }
        } else if (showLinks() && event.x() > width - infoLayer.scaledWidth()
            && event.y() > height - infoLayer.scaledHeight()) {
          Art.playSound(198);
          inInfoPage = true;
          infoPageL = new InfoPageLayer();
        } else {
          // The menu is split by height: the top half starts watch mode. When unlocked, the bottom
          // half starts colouring. When locked, the third quarter starts colouring and the last
          // quarter opens the lite popup. These bands match the button positions in addTitle.
          if (unlocked) {
            if (event.y() < height / 2) {
              picCat = 1;
              isDrawing = false;
              // Watch mode keeps the menu aquarium and its layer, removing only the buttons, and
              // returns before any picture is loaded.
              gameStarted = true;
              removeMenus();
              return;
            } else if (event.y() >= height / 2) {
              picCat = 1;
              isDrawing = true; // draw
            }
          } else {
            if (event.y() < height / 2) {
              picCat = 1;
              isDrawing = false;
              gameStarted = true;
              removeMenus();
              return;
            } else if (event.y() < height / 2 + height / 4) {
              picCat = 1;
              isDrawing = true; // draw
            } else {
              launcher.showLitePopup(false);
              return;
            }
          }
          startSound.stop();
          removeFishesAndBubbles();
          mainMenuLayer.destroy();
          gameStarted = true;
          // showNextImage increments before loading, so a random start index 0..numImages-1
          // becomes a 1-based picture 1..numImages. For example, with 10 pictures and a random
          // value of 0.95, actualImage is 9 and the first picture shown is 10.
          numImages = Figures.getPics(picCat).size();
          actualImage = (int)(PlayN.random() * numImages);
          upTime = 0;
          showNextImage();
        }
      }

      @Override
      public void onPointerEnd(Pointer.Event event) {
        // Clearing the previous drag point stops the next stroke from being joined to this one by
        // a line.
        previousDraggingEvent = null;
        if (paused || inInfoPage) {
          return;
        }
        if (gameStarted) {
          if (!isDrawing) {
            startedTouch = false;
          }
        }
        if (pl != null) {
          pl.fadeOut();
        }
      }

      @Override
      public void onPointerDrag(Pointer.Event event) {
        if (paused) {
          return;
        }
        if (!gameStarted) {
          return;
        }
        if (inInfoPage) {
          return;
        }
        if (!isDrawing) {
          return;
        }
        // Drags over the forward button (top right), the save button (bottom right) or the
        // brush-size button do not paint, and they break the stroke so painting does not draw a
        // line across them.
        if (event.x() > width - forwardImageL.scaledWidth()
            && event.y() < forwardImageL.scaledHeight()) {
          previousDraggingEvent = null;
        } else if (event.x() > width - saveImageL.scaledWidth()
            && event.y() > height - forwardImageL.scaledHeight()) {
          previousDraggingEvent = null;
        } else if (event.x() > (spacePaletteTotal + 5 + eraserImageL.scaledWidth())
            && event.x() < (spacePaletteTotal + 5 + eraserImageL.scaledWidth() + brushImageL.width()
                * brushImageLBaseScale) && event.y() <= (brushImageL.height()
            * brushImageLBaseScale)) {
          previousDraggingEvent = null;
        } else {
          colorEvent(event, true);
        }
      }

      @Override
      public void onPointerCancel(Pointer.Event event) {
      }

      // Routes a touch by its x position: the palette strip picks a colour, the eraser sets white,
      // a tap on the brush button cycles the size, and anything right of these paints. Returns at
      // once until changeImage has created ci.
      private void colorEvent(Pointer.Event event, boolean dragging) {
        if (ci == null) {
          return;
        }
        if (event.x() <= spacePaletteTotal + 1) {
          // Row = y / swatch size, plus 16 in the right column. For example, with
          // spacePalettePerCol 30, a touch at (45, 100) is row 3 in the right column, which gives
          // index 19. The result is clamped to 0..31 for touches below the last swatch.
          int colorNumb = (int)(event.y() / spacePalettePerCol);
          if (event.x() > spacePalettePerCol) {
            colorNumb += PALETTE_NUMBERS_PER_COL;
          }
          if (colorNumb >= PALETTE_NUMBERS_TOTAL) {
            colorNumb = PALETTE_NUMBERS_TOTAL - 1;
          }
          if (colorNumb < 0) {
            colorNumb = 0;
          }
          ci.canvas().setFillColor(palette[colorNumb]);
          ci.canvas().setStrokeColor(palette[colorNumb]);
          // The colour preview is shown only in drawing mode, where paletteLayer exists; it is
          // created lazily and dropped in update once its layer is destroyed.
          if (paletteLayer != null) {
            if (pl == null) {
              pl = new PreviewLayer();
            }
            pl.setColor(palette[colorNumb]);
          }
        } else if (event.x() > (spacePaletteTotal + 5)
            && event.x() < (spacePaletteTotal + 5 + eraserImageL.scaledWidth())
            && event.y() <= ((unlocked) ? 0 : AdsLayer.ADS_LAYER_HEIGHT_PX) + eraserImageL.scaledHeight()) {
          ci.canvas().setFillColor(0xFFffffff);
          ci.canvas().setStrokeColor(0xFFffffff);
          if (paletteLayer != null) {
            if (pl == null) {
              pl = new PreviewLayer();
            }
            pl.setColor(0xFFffffff);
          }
        } else if (event.x() > (spacePaletteTotal + 5 + eraserImageL.scaledWidth())
            && event.x() < (spacePaletteTotal + 5 + eraserImageL.scaledWidth() + brushImageL.width()
                * brushImageLBaseScale)
            && event.y() <= ((unlocked) ? 0 : AdsLayer.ADS_LAYER_HEIGHT_PX) + brushImageL.height()
                * brushImageLBaseScale) {
          // Only a tap cycles the size 2 -> 3 -> 1 -> 2; dragging across the button must not
          // change it on every move event.
          if (!dragging) {
            brushSize++;
            if (brushSize > 3) {
              brushSize = 1;
            }
            if (brushSize == 1) {
              brushImageL.setScale(brushImageLBaseScale * .6f);
            } else if (brushSize == 3) {
              brushImageL.setScale(brushImageLBaseScale);
            } else {
              brushImageL.setScale(brushImageLBaseScale * .8f);
            }
          }
        } else {
          // Dots are painted only right of the palette plus half the brush width, so a stroke
          // cannot spill onto the swatches. For example, size 3 at spacePaletteTotal 60 requires x
          // > 60 + 5 + 8 = 73.
          if (event.x() > spacePaletteTotal + 5
              + FINGER_RADIUS * ((brushSize == 1) ? .5 : ((brushSize == 3) ? 2 : 1)) / 2) {
            float radius = FINGER_RADIUS;
            if (brushSize == 1) {
              radius /= 2;
            } else if (brushSize == 3) {
              radius *= 2;
            }
            // Move events arrive sparsely, so consecutive drag points are joined with a
            // round-capped line as wide as the dot; the dot alone covers taps and the first point
            // of a stroke.
            if (dragging && previousDraggingEvent != null) {
              ci.canvas().setLineCap(Canvas.LineCap.ROUND);
              ci.canvas().setLineJoin(Canvas.LineJoin.ROUND);
              ci.canvas().setStrokeWidth(radius * 2);
              ci.canvas()
                  .drawLine(previousDraggingEvent.x(), previousDraggingEvent.y(), event.x(),
                      event.y());
            }

            ci.canvas().fillCircle(event.x() / mult, event.y() / mult, radius);
          }
        }
        // Only drags remember the point, so a tap never becomes the start of a line.
        if (dragging) {
          previousDraggingEvent = event;
        }
      }
    });

    // Both group layers must exist before initMainMenu, which adds fish to mainMenuLayer and
    // buttons to buttonsLayer.
    mainMenuLayer = graphics().createGroupLayer();
    buttonsLayer = graphics().createGroupLayer();

    initMainMenu();

    forwardImage = assets().getImage("images/forward.png");
    // The button layers are created only when their image finishes loading; until then, the code
    // reading them in initMainMenu and in the pointer handlers finds them null.
    forwardImage.addCallback(new ResourceCallback<Image>() {
      @Override
      public void error(Throwable err) {
      }

      @Override
      public void done(Image resource) {
        forwardImageL = graphics().createImageLayer(resource);
        forwardImageL.setScale(multHeight);
        // Top-right corner, pushed below the ad strip on locked installs.
        forwardImageL.setTranslation(width - forwardImageL.scaledWidth(),
            (unlocked) ? 0 : AdsLayer.ADS_LAYER_HEIGHT_PX);
      }
    });
    // Releasing the pointer over the forward button in drawing mode skips to the next picture.
    forwardImageL.addListener(new Pointer.Listener() {
      @Override
      public void onPointerStart(Pointer.Event event) {
      }

      @Override
      public void onPointerEnd(Pointer.Event event) {
        boolean onButton = Layer.Util.hitTest(forwardImageL, event.x(), event.y());
        if (isDrawing && onButton) {
          goForward = true;
          upTime = 0;
          showNextImage();
        }
      }

      @Override
      public void onPointerDrag(Pointer.Event event) {
      }

      @Override
      public void onPointerCancel(Pointer.Event event) {
      }
    });

    saveImage = assets().getImage("images/save.png");
    saveImage.addCallback(new ResourceCallback<Image>() {

      @Override
      public void error(Throwable err) {
      }

      @Override
      public void done(Image resource) {
        saveImageL = graphics().createImageLayer(resource);
        saveImageL.setScale(multHeight);
        // Bottom-right corner, which is the area that onPointerStart treats as the save button.
        saveImageL
            .setTranslation(width - saveImageL.scaledWidth(), height - saveImageL.scaledHeight());
      }
    });

    eraserImage = assets().getImage("images/eraser.png");
    eraserImage.addCallback(new ResourceCallback<Image>() {

      @Override
      public void error(Throwable err) {
      }

      @Override
      public void done(Image resource) {
        eraserImageL = graphics().createImageLayer(resource);
        eraserImageL.setScale(multHeight);
        // Just right of the palette strip, at the same height as the forward button.
        eraserImageL.setTranslation(spacePaletteTotal + 5, (unlocked) ? 0 : AdsLayer.ADS_LAYER_HEIGHT_PX);
      }
    });

    brushImage = assets().getImage("images/brush.png");
    brushImage.addCallback(new ResourceCallback<Image>() {

      @Override
      public void error(Throwable err) {
      }

      @Override
      public void done(Image resource) {
        brushImageL = graphics().createImageLayer(resource);
        brushImageLBaseScale = multHeight;
        brushImageL.setScale(multHeight);
        // Placed right of the eraser, so this reads eraserImageL's scaled width; the scale is set
        // first, then reduced to 0.8 to match the initial brushSize of 2.
        brushImageL
            .setTranslation(
                spacePaletteTotal + 5 + eraserImageL.scaledWidth(),
                (unlocked) ? 0 : AdsLayer.ADS_LAYER_HEIGHT_PX);
        brushImageL.setScale(brushImageLBaseScale * .8f);
      }
    });

    // Locked installs show the banner from the start; unlocked ones hide it.
    if (!unlocked) {
      launcher.showAds();
    } else {
      launcher.hideAds();
    }
  }

  /**
   * Set from elsewhere to request a menu rebuild; update performs it on its next run and clears
   * the flag.
   */
  public static boolean showInitMenu = false;

  public void initMainMenu() {
    // mainMenuLayer is destroyed when colouring starts and when a game is left, so it is recreated
    // before being reused.
    if (mainMenuLayer != null && mainMenuLayer.destroyed()) {
      mainMenuLayer = graphics().createGroupLayer();
    }
    // Clearing the root removes whatever picture or canvas was on screen before the menu is
    // rebuilt.
    graphics().rootLayer().clear();
    // The tool layers are re-placed because the ad strip offset depends on unlocked; on the first
    // call from init they may not be loaded yet, and the resulting exception is swallowed.
    try {
      forwardImageL.setTranslation(width - forwardImageL.scaledWidth(), (unlocked) ? 0
          : AdsLayer.ADS_LAYER_HEIGHT_PX);
      eraserImageL.setTranslation(spacePaletteTotal + 5, (unlocked) ? 0 : AdsLayer.ADS_LAYER_HEIGHT_PX);
      brushImageL.setTranslation(spacePaletteTotal + 5 + eraserImageL.scaledWidth(),
          (unlocked) ? 0 : AdsLayer.ADS_LAYER_HEIGHT_PX);
    } catch (Exception e) {
    }
    // The old buttons layer is replaced so addTitle does not stack a second set of buttons.
    if (buttonsLayer != null) {
      buttonsLayer.destroy();
      buttonsLayer = graphics().createGroupLayer();
    }
    addTitle();
    addFish(1, null, null);
    addFish(2, null, null);
    addFish(3, null, null);

    // The menu music loops until colouring starts or a picture change replaces the scene.
    startSound.setLooping(true);
    startSound.play();
    graphics().rootLayer().add(mainMenuLayer);
    // Locked installs get a fresh banner on every rebuild; unlocked ones destroy any banner left
    // over.
    if (!unlocked) {
      blackBanner = AdsLayer.addBlackBanner(launcher, null);
      graphics().rootLayer().add(blackBanner);
    } else {
      if (blackBanner != null && !blackBanner.destroyed()) {
        blackBanner.destroy();
      }
    }
  }

  /**
   * Builds a full-screen diagonal red-green-blue gradient as a menu backdrop layer.
   */
  private void addMenuBackground() {
    CanvasImage ci = graphics().createImage(width, height);
    Canvas canvas = ci.canvas();
    Gradient g = graphics().createLinearGradient(0, 0, width, height,
        new int[] { 0xFFff0000, 0xFF00ff00, 0xFF0000ff }, new float[] { 0, 0.5f, 1 });
    canvas.setFillGradient(g);
    canvas.fillRect(0, 0, width, height);
    ImageLayer il = graphics().createImageLayer(ci);
    mainMenuLayer.add(il);
  }

  private boolean canAddMoreEntities() {
    // The check is made before an add, so the combined count of fish and bubbles can reach 11.
    return fishes.size() + bubbles.size() <= 10;
  }

  private void addFish(int type, Float x, Float y) {
    Fish fish = new Fish(mainMenuLayer, type, x, y);
    fishes.add(fish);
  }

  private void addBubble(Float x, Float y) {
    Bubble b = new Bubble(mainMenuLayer, x, y);
    bubbles.add(b);
  }

  private void addTitle() {
    // The background is stretched to an 800x480 reference layout, independently in each direction,
    // while the buttons keep their aspect by using multHeight only.
    float multHeight = height / 480f;
    float multWidth = width / 800f;
    Image bgImage = assets().getImage("images/background.jpg");
    bgImage.addCallback(new ResourceCallback<Image>() {

      @Override
      public void done(Image resource) {
        ImageLayer bgLayer = graphics().createImageLayer(resource);
        bgLayer.setScale(multWidth, multHeight);
        mainMenuLayer.add(bgLayer);
      }

      @Override
      public void error(Throwable err) {
      }
    });
    {
      Image titleImage = assets().getImage("images/play_button.png");
      titleImage.addCallback(new ResourceCallback<Image>() {
        @Override
        public void done(Image resource) {
          ImageLayer title = graphics().createImageLayer(resource);
          title.setScale(multHeight);
          if (unlocked) {
            // The play button is centred horizontally and vertically in the top half, 20 pixels
            // lower; both branches place it the same way.
            title.setTranslation(width / 2 - title.scaledWidth() / 2, (height / 2 - title
                .scaledHeight()) / 2 + 20);
          } else {
            title.setTranslation(width / 2 - title.scaledWidth() / 2, (height / 2 - title
                .scaledHeight()) / 2 + 20);
          }
          buttonsLayer.add(title);
        }

        @Override
        public void error(Throwable err) {
          PlayN.log().error("Error loading image!", err);
        }
      });
    }
    {
      Image titleImage = assets().getImage("images/color_button.png");
      titleImage.addCallback(new ResourceCallback<Image>() {
        @Override
        public void done(Image resource) {
          ImageLayer title = graphics().createImageLayer(resource);
          title.setScale(multHeight);
          // The colour button is centred in the bottom half when unlocked, and in the third
          // quarter when locked to leave the last quarter for the unlock button.
          if (unlocked) {
            title.setTranslation(width / 2 - title.scaledWidth() / 2, height / 2
                + ((height / 2 - title.scaledHeight()) / 2));
          } else {
            title.setTranslation(width / 2 - title.scaledWidth() / 2, height / 2
                + ((height / 4 - title.scaledHeight()) / 2));
          }
          buttonsLayer.add(title);
        }

        @Override
        public void error(Throwable err) {
          PlayN.log().error("Error loading image!", err);
        }
      });
    }
    if (!unlocked) {
      Image titleImage = assets().getImage("images/unlock_button.png");
      titleImage.addCallback(new ResourceCallback<Image>() {
        @Override
        public void done(Image resource) {
          ImageLayer title = graphics().createImageLayer(resource);
          title.setScale(multHeight);
          // Centred in the last quarter of the screen, the band that opens the lite popup in
          // onPointerStart.
          title.setTranslation(width / 2 - title.scaledWidth() / 2, height / 2 + height / 4
              + ((height / 4 - title.scaledHeight()) / 2));
          buttonsLayer.add(title);
        }

        @Override
        public void error(Throwable err) {
          PlayN.log().error("Error loading image!", err);
        }
      });
    }

    // The info button is created synchronously and placed bottom-right, the area onPointerStart
    // checks before the menu bands.
    if (showLinks()) {
      infoImage = assets().getImage("images/info.png");
      infoLayer = graphics().createImageLayer(infoImage);
      infoLayer.setScale(Launcher.multHeight);
      infoLayer.setTranslation(width - infoLayer.scaledWidth(), height - infoLayer.scaledHeight());
      buttonsLayer.add(infoLayer);
    }
    mainMenuLayer.add(buttonsLayer);
  }

  @Override
  public void paint(float alpha) {
  }

  @Override
  public void update(float delta) {
    // The menu rebuild takes priority, and the rest of the frame is skipped.
    if (showInitMenu) {
      initMainMenu();
      showInitMenu = false;
    } else if (!paused) {
      // The info page closes by destroying its own layer; this notices that and returns touches to
      // the menu.
      if (infoPageL != null && infoPageL.il.destroyed()) {
        infoPageL = null;
        inInfoPage = false;
      }
      if (!gameStarted) {
        animateAquarium(delta, -1, -1);
      } else {
        if (!isDrawing) {
          if (startedTouch) {
            // A watch-mode press held longer than 10 ms spawns a UFO at the touch point, unless
            // one is already there; setting -1 stops further spawns until the next press.
            if (touchingSince >= 0) {
              touchingSince += delta;
              if (touchingSince > 10) {
                boolean onAUfo = false;
                for (Iterator<Ufo> i = ufos.iterator(); i.hasNext();) {
                  Ufo ufo = i.next();
                  if (ufo.isHover(lastTouchX, lastTouchY)) {
                    onAUfo = true;
                    break;
                  }
                }
                if (!onAUfo) {
                  addUfo(lastTouchX, lastTouchY);
                }
                touchingSince = -1;
              }
            }
          }
          // pinchX is positive only for the update right after a touch start, so the aquarium and
          // UFOs see the touch once and then get -1.
          boolean pinched = pinchX > 0;
          animateAquarium(delta, (pinched) ? pinchX : -1, (pinched) ? pinchY : -1);
          for (Iterator<Ufo> i = ufos.iterator(); i.hasNext();) {
            Ufo ufo = i.next();
            if (ufo.toBeRemoved) {
              i.remove();
            } else {
              ufo.update(delta, (pinched) ? pinchX : -1, (pinched) ? pinchY : -1, startedTouch);
            }
          }
          pinchX = -1;
          pinchY = -1;
        }
        // The counter below only advances while a game is running on a locked install, so menu
        // time is not counted.
        if (!unlocked) {
          playingTime += delta;
          // Each event fires only on an update where playingTime is an exact multiple of its
          // period; with 25 ms steps, 60000 ms is 2400 updates.
          if (playingTime % 60000 == 0) {
            try {
              PlayN.storage().setItem(TIME_SPENT_PERSISTED_NAME, "" + playingTime);
            } catch (Exception e) {
            }
          }
          // Before 33 minutes, interstitials come every 8 minutes; after that, every 5. The
          // 11-minute lite popup and the banner flags also derive from playingTime.
          if (playingTime > SHOW_INTER_DOUBLED_AFTER) {
            if (playingTime % SHOW_INTER_DOUBLED_EVERY_MS == 0) {
              launcher.showInter();
            }
          } else {
            if (playingTime % SHOW_INTER_EVERY_MS == 0) {
              launcher.showInter();
            }
          }
          if (playingTime % SHOW_LITE_POPUP_EVERY_MS == 0 && showLinks()) {
            launcher.showLitePopup(false);
          }
          if (playingTime > SHOW_ADS_ALWAYS) {
            showAdsAlways = true;
          } else if (playingTime > SHOW_ADS_SOMETIMES) {
            showAdsSometimes = true;
          }
        }
      }
      // The picture-name text and colour preview overlays run their own timing and are dropped
      // once finished.
      if (tl != null) {
        tl.update(delta);
        if (tl.disposable) {
          tl.destroy();
          tl = null;
        }
      }
      if (pl != null) {
        pl.update(delta);
        if (pl.il.destroyed()) {
          pl = null;
        }
      }
    }
  }

  private void animateAquarium(float delta, float pinchX, float pinchY) {
    menuTime += delta;
    // Every 600 ms of menu time, a bubble is added near the bottom with a 50% chance, as long as
    // the entity cap allows.
    if ((menuTime % 600) == 0) {
      if (Math.random() > .5) {
        if (canAddMoreEntities()) {
          addBubble((float)(Math.random() * width), (float)(height - Math.random() * 20));
        }
      }
    }
    for (Iterator<Fish> i = fishes.iterator(); i.hasNext();) {
      Fish fish = i.next();
      if (fish.toBeRemoved) {
        i.remove();
      } else {
        fish.update(delta);
      }
    }
    // Bubbles are all updated first and then disposed in a separate pass, so the removal iterator
    // never runs during an update.
    for (Bubble bubble : bubbles) {
      bubble.update(delta);
    }
    for (Iterator<Bubble> i = bubbles.iterator(); i.hasNext();) {
      Bubble bubble = i.next();
      if (bubble.disposable) {
        bubble.destroy();
        i.remove();
      }
    }
  }

  /**
   * actualImage is 1-based and wraps from numImages back to 1, since changeImage reads index i -
   * 1.
   */
  private void showNextImage() {
    if (isDrawing) {
      Art.playSound(198);
    }
    showedImages++;
    actualImage++;
    if (actualImage > numImages) {
      actualImage = 1;
    }
    // Running out of memory while loading skips the ad logic and asks for a garbage collection,
    // leaving the current scene in place.
    try {
      changeImage(actualImage);
    } catch (java.lang.OutOfMemoryError e) {
      cleanup();
      return;
    }
    // Locked installs always get the banner in watch mode or when showAdsAlways is set; otherwise
    // it appears only on every third picture once showAdsSometimes is set.
    if (!unlocked) {
      if (showLinks()) {
        if (showAdsAlways || !isDrawing) {
          launcher.showAds();
        } else {
          if (showAdsSometimes && actualImage % 3 == 0) {
            launcher.showAds();
          } else {
            launcher.hideAds();
          }
        }
      }
    }
  }

  /**
   * Loads picture i (1-based) and, once it has loaded, replaces the whole scene. Watch mode plays
   * the picture's sound right away, and a failed load moves on to the next picture.
   */
  private void changeImage(int i) {
    Image image = assets().getImage(Figures.getPics(picCat).get(i - 1).image);
    if (!isDrawing) {
      Art.playSound(Figures.getPics(picCat).get(i - 1).id);
    }

    image.addCallback(new ResourceCallback<Image>() {
      @Override
      public void done(Image resource) {
        float realHeight = resource.height(), realWidth = resource.width();
        // The previous picture and canvas have their textures released before new ones are made,
        // so the old drawing is discarded on every picture change.
        if (Launcher.this.il != null) {
          Launcher.this.il.image().clearTexture();
          Launcher.this.il.destroy();
          Launcher.this.il = null;
          PlayN.log().debug("il clearTexture");
        }
        if (paletteLayer != null) {
          paletteLayer.image().clearTexture();
          paletteLayer.destroy();
          paletteLayer = null;
          ci = null;
          PlayN.log().debug("paletteLayer clearTexture");
        }
        if (tl != null) {
          tl.destroy();
          tl = null;
        }
        graphics().rootLayer().clear();
        il = graphics().createImageLayer(resource);

        // Drawing mode leaves room for the palette and a 52-unit margin; watch mode uses the full
        // width.
        int availableWidth = (int)(width - ((isDrawing) ? spacePaletteTotal + 52 * multHeight : 0));
        int availableHeight = height;

        boolean adsShowed = !unlocked
            && (showAdsAlways || (showAdsSometimes && actualImage % 3 == 0));
        if (adsShowed) {
          availableHeight -= (int)(50 * launcher.getScreenDensity());
        }
        if (realHeight < availableHeight && realWidth < availableWidth) {
          float heightRatio = 1;
          float widthRatio = 1;
          if (realHeight < availableHeight) {
            heightRatio = availableHeight / realHeight;
          }
          if (realWidth < availableWidth) {
            widthRatio = availableWidth / realWidth;
          }
          float mult;
          if (heightRatio < widthRatio) {
            mult = heightRatio;
          } else {
            mult = widthRatio;
          }
          il.setScale(mult);
          // Drawing mode centres the picture vertically; watch mode sits it on the bottom edge of
          // the available area.
          if (isDrawing) {
            il.setTranslation(
                (availableWidth - realWidth * mult) / 2 + ((isDrawing) ? spacePaletteTotal : 0),
                (adsShowed ? (int)(50 * launcher.getScreenDensity()) : 0)
                    + (availableHeight - realHeight * mult) / 2);
          } else {
            il.setTranslation(
                (availableWidth - realWidth * mult) / 2 + ((isDrawing) ? spacePaletteTotal : 0),
                (adsShowed ? (int)(50 * launcher.getScreenDensity()) : 0)
                    + (availableHeight - realHeight * mult));
          }
        } else if (realHeight > availableHeight || realWidth > availableWidth) {
          float heightRatio = 1;
          float widthRatio = 1;
          if (realHeight > availableHeight) {
            heightRatio = availableHeight / realHeight;
          }
          if (realWidth > availableWidth) {
            widthRatio = availableWidth / realWidth;
          }
          float mult;
          if (heightRatio < widthRatio) {
            mult = heightRatio;
          } else {
            mult = widthRatio;
          }
          il.setScale(mult);
          if (isDrawing) {
            il.setTranslation(
                (availableWidth - realWidth * mult) / 2 + ((isDrawing) ? spacePaletteTotal : 0),
                (adsShowed ? (int)(50 * launcher.getScreenDensity()) : 0)
                    + (availableHeight - realHeight * mult) / 2);
          } else {
            il.setTranslation(
                (availableWidth - realWidth * mult) / 2 + ((isDrawing) ? spacePaletteTotal : 0),
                (adsShowed ? (int)(50 * launcher.getScreenDensity()) : 0)
                    + (availableHeight - realHeight * mult));
          }
        } else {
          // Reached when no dimension exceeds the area and at least one equals it, so no scaling
          // is applied; mult in these expressions is the static field.
          if (isDrawing) {
            il.setTranslation((availableWidth - realWidth) / 2
                + ((isDrawing) ? spacePaletteTotal : 0),
                (adsShowed ? (int)(50 * launcher.getScreenDensity()) : 0)
                    + (availableHeight - realHeight * mult) / 2);
          } else {
            il.setTranslation((availableWidth - realWidth) / 2
                + ((isDrawing) ? spacePaletteTotal : 0),
                (adsShowed ? (int)(50 * launcher.getScreenDensity()) : 0)
                    + (availableHeight - realHeight));
          }
        }
        // The canvas starts white with the 32 swatches painted on its left edge; colorEvent paints
        // onto the same canvas, and the fill starts out white.
        if (isDrawing) {
          Launcher.this.ci = graphics().createImage(width, height);
          Canvas canvas = ci.canvas();
          canvas.setFillColor(0xFFffffff);
          canvas.fillRect(0, 0, width, height);
          for (int i = 0; i < PALETTE_NUMBERS_PER_COL; i++) {
            canvas.setFillColor(palette[i]);
            canvas.fillRect(0, i * spacePalettePerCol, spacePalettePerCol, spacePalettePerCol);
          }
          for (int i = PALETTE_NUMBERS_PER_COL; i < PALETTE_NUMBERS_TOTAL; i++) {
            canvas.setFillColor(palette[i]);
            canvas.fillRect(spacePalettePerCol + 1, (i - PALETTE_NUMBERS_PER_COL)
                * spacePalettePerCol, spacePalettePerCol, spacePalettePerCol);
          }
          ci.canvas().setFillColor(0xFFffffff);
          ci.canvas().setStrokeColor(0xFFffffff);
          paletteLayer = graphics().createImageLayer(ci);
          graphics().rootLayer().add(paletteLayer);
        } else {
          // Watch mode still needs a canvas, because TextLayer draws the picture name into it.
          ci = graphics().createImage(width, height);
        }
        // The picture goes on after the painted canvas, so it renders above the user's colours,
        // followed by the buttons.
        graphics().rootLayer().add(il);
        graphics().rootLayer().add(forwardImageL);
        if (isDrawing) {
          graphics().rootLayer().add(eraserImageL);
          graphics().rootLayer().add(brushImageL);
          graphics().rootLayer().add(saveImageL);

          if (!unlocked) {
            // In drawing mode, the banner is offset to start just right of the palette.
            blackBanner = AdsLayer.addBlackBanner(launcher,
                (int)(spacePaletteTotal + 5 * multHeight));
            graphics().rootLayer().add(blackBanner);
          }
        } else {
          tl = new TextLayer(10, 0, ci.canvas(), Figures.getPics(picCat).get(i - 1).name
              .toUpperCase());
        }
      }

      @Override
      public void error(Throwable err) {
        showNextImage();
      }
    });
  }

  @Override
  public int updateRate() {
    // Asks PlayN for an update every 25 ms, the step on which the playingTime multiples in update
    // are reached.
    return 25;
  }

  @Override
  public void onKeyDown(Keyboard.Event event) {
  }

  @Override
  public void onKeyTyped(Keyboard.TypedEvent event) {
  }

  private Date backClicked = new Date();

  @Override
  public void onKeyUp(Keyboard.Event event) {
    // The Back key or B acts only if the previous press was more than a second ago.
    if (event.key() == Key.BACK || event.key() == Key.B) {
      // ignore back presses that follow the previous one within a second
      Date oneSecondAgo = new Date(new Date().getTime() - 1000);
      if (!backClicked.before(oneSecondAgo)) {
        return;
      }
      backClicked = new Date();
      // In the menu, Back closes the info page if it is open, and otherwise closes the launcher.
      // During a game, it returns to a rebuilt menu and stops the latest sound.
      if (!gameStarted) {
        if (inInfoPage) {
          if (infoPageL != null) {
            infoPageL.destroy();
          }
        } else {
          launcher.closeLauncher();
        }
      } else {
        gameStarted = false;
        if (!unlocked) {
          launcher.showAds();
        }
        removeFishesAndBubbles();
        mainMenuLayer.destroy();
        initMainMenu();
        Art.stopLatest();
      }
    }
  }

  /**
   * Destroys every fish, bubble and UFO layer and empties the three lists, so the next scene
   * starts with no leftover entities.
   */
  public void removeFishesAndBubbles() {
    for (Iterator<Fish> i = fishes.iterator(); i.hasNext();) {
      Fish fish = i.next();
      fish.destroy();
      i.remove();
    }
    for (Iterator<Bubble> i = bubbles.iterator(); i.hasNext();) {
      Bubble b = i.next();
      b.destroy();
      i.remove();
    }
    for (Iterator<Ufo> i = ufos.iterator(); i.hasNext();) {
      Ufo ufo = i.next();
      ufo.destroy();
      i.remove();
    }
  }

  private void removeMenus() {
    buttonsLayer.destroy();
  }

  /**
   * 1-based index into Figures.getPics(picCat) of the picture on screen; also decides the
   * every-third-picture banner.
   */
  int actualImage;
  Sound actualSound;

  /**
   * Spawns a UFO at a random x, either at a random height or just above the top edge when goDown
   * is set.
   */
  private void addUfo(boolean goDown) {
    float ufoX = (float)(Math.random() * PlayN.graphics().width());
    float ufoY = (float)(Math.random() * PlayN.graphics().height());
    Ufo ufo = new Ufo(mainMenuLayer, ufoX, (goDown) ? -5 : ufoY);
    ufos.add(ufo);
  }

  private void addUfo(float x, float y) {
    Ufo ufo = new Ufo(mainMenuLayer, x, y);
    ufos.add(ufo);
  }
  ImageLayer blackBanner;

  /**
   * Asks the JVM twice to collect garbage after an out-of-memory error while loading a picture.
   */
  private void cleanup() {
    System.gc();
    Runtime.getRuntime().gc();
  }

  /**
   * Always true, so every check on it in this class passes.
   */
  public static boolean showLinks() {
    return true;
  }
}

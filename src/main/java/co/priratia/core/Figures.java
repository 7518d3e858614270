/*
 * Holds a fixed list of three pictures, each pairing an outline path, a sound number and a name.
 * The same list is handed out for any category.
 */
package co.priratia.core;

import java.util.Arrays;
import java.util.List;

/**
 * The pictures to colour, by category: each has its outline's asset path, its sound's number (for
 * Art) and its name.
 */
public class Figures {

  public static class Figure {
    public final String image;
    public final int id;
    public final String name;

    Figure(String image, int id, String name) {
      this.image = image;
      this.id = id;
      this.name = name;
    }
  }

  private static final List<Figure> PICS = Arrays.asList(
      new Figure("pictures/1.png", 1, "fish"),
      new Figure("pictures/2.png", 2, "boat"),
      new Figure("pictures/3.png", 3, "house"));

  /**
   * There is one category so far, number 1.
   */
  public static List<Figure> getPics(int cat) {
    // cat is ignored, so every category number returns these same three figures.
    return PICS;
  }
}

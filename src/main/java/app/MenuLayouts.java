package app;

/**
 * The item codes of each menu screen (0 main, 2 sound, 3 language, 4 vibration).
 */
public final class MenuLayouts {
  public static short[][] layouts = {
    {1, 2, 3, 4, 5, 6, 8, 7},
    {},
    {10, 11},
    {0, 1, 2, 3, 4},
    {12, 13},
    {},
    {},
    {},
    {}
  };
}

package app;

/**
 * An item of a ChoiceMenu.
 */
public final class Item {
  public String key;

  public Item(String key) {
    this.key = key;
  }
}

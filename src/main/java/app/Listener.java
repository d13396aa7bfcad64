package app;

/**
 * Told which row of a ChoiceMenu was touched.
 */
public interface Listener {
  void onAction(int index);
}

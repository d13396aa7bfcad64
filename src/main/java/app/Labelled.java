package app;

/**
 * The type of a text label.
 */
public interface Labelled {
}

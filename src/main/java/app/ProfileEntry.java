package app;

/**
 * An entry of the profile.
 */
public class ProfileEntry {
  public String name;
}

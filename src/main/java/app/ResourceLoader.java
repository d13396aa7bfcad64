package app;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

/**
 * Reads the resources at the jar's root.
 */
public final class ResourceLoader {

  public static byte[] load(String name) {
    try {
      InputStream in = ResourceLoader.class.getResourceAsStream("/" + name);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      int n;
      while ((n = in.read(buffer)) > 0) {
        out.write(buffer, 0, n);
      }
      in.close();
      return out.toByteArray();
    } catch (Exception e) {
      throw new RuntimeException("cannot load " + name);
    }
  }

  /** A string table: one string a line, the first line index 0. */
  public static String[] loadStrings(String name) {
    return lines(load(name));
  }

  /** The UTF-8 text's lines, without their line ends. */
  static String[] lines(byte[] data) {
    String text;
    try {
      text = new String(data, "UTF-8");
    } catch (Exception e) {
      text = new String(data);
    }
    Vector lines = new Vector();
    int start = 0;
    while (start < text.length()) {
      int end = text.indexOf('\n', start);
      if (end < 0) {
        end = text.length();
      }
      lines.addElement(text.substring(start, end > start && text.charAt(end - 1) == '\r' ? end - 1 : end));
      start = end + 1;
    }
    String[] result = new String[lines.size()];
    lines.copyInto(result);
    return result;
  }

  /** The text with each placeholder replaced (CLDC's String has no replace of strings). */
  public static String replace(String text, String placeholder, String replacement) {
    StringBuffer out = new StringBuffer();
    int start = 0;
    int at;
    while ((at = text.indexOf(placeholder, start)) >= 0) {
      out.append(text.substring(start, at)).append(replacement);
      start = at + placeholder.length();
    }
    return out.append(text.substring(start)).toString();
  }
}

package app;

/**
 * The queue of key presses and releases, as the program's key chars:
 * '\0' left soft key, '\u0001' right soft key, '\u0002' fire, '\u0003' to '\u0006' left, right, up, down,
 * and the chars of keys 0 to 9, * and #.
 */
public final class KeyInput {
  /** The mode of the key that nextKey returned: 0 a press, 1 a release. */
  public int mode;
  public boolean pending;
  private String[] keyChars = new String[12];
  private char[] keys = new char[32];
  private byte[] modes = new byte[32];
  private int readIndex;
  private int writeIndex;

  /** keyMap: the letters on keys 0 to 9, * and #, each group ending with the key's own char, split by '^'. */
  public KeyInput(String keyMap) {
    int start = 0;
    for (int i = 0; i < keyChars.length; i++) {
      int end = keyMap.indexOf('^', start);
      keyChars[i] = keyMap.substring(start, end < 0 ? keyMap.length() : end);
      start = end + 1;
    }
  }

  public void press(int keyCode) {
    post((byte) 0, keyChar(keyCode));
  }

  public void release(int keyCode) {
    post((byte) 1, keyChar(keyCode));
  }

  private char keyChar(int keyCode) {
    int group = keyCode >= '0' && keyCode <= '9' ? keyCode - '0' : keyCode == '*' ? 10 : keyCode == '#' ? 11 : -1;
    if (group >= 0) {
      return keyChars[group].charAt(keyChars[group].length() - 1);
    }
    switch (keyCode) {
      case -6:
        return '\0';
      case -7:
        return '\u0001';
      case -5:
        return '\u0002';
      case -3:
        return '\u0003';
      case -4:
        return '\u0004';
      case -1:
        return '\u0005';
      case -2:
        return '\u0006';
      default:
        return '\uffff';
    }
  }

  /** Queues a key, also one made by touch; a full queue drops it. */
  public synchronized void post(byte mode, char key) {
    if (key == '\uffff' || (pending && writeIndex == readIndex)) {
      return;
    }
    keys[writeIndex] = key;
    modes[writeIndex] = mode;
    writeIndex = (writeIndex + 1) % keys.length;
    pending = true;
  }

  public synchronized char nextKey() {
    char key = keys[readIndex];
    mode = modes[readIndex];
    readIndex = (readIndex + 1) % keys.length;
    pending = readIndex != writeIndex;
    return key;
  }

  public synchronized void reset() {
    readIndex = writeIndex;
    pending = false;
  }
}

package app;

/**
 * The queue of pointer events (type 0 press, 1 release, 2 drag) that GameCanvas.gameLoop empties.
 */
public final class PointerInput {
  public boolean pending;
  /** The event that gameLoop took last. */
  public int type = -1;
  public int x = -1;
  public int y = -1;
  public int[] eventTypes = new int[16];
  public int[] eventCoords = new int[32];
  public int readIndex;
  public int writeIndex;

  public void press(int x, int y) {
    add(0, x, y);
  }

  public void release(int x, int y) {
    add(1, x, y);
  }

  public void drag(int x, int y) {
    add(2, x, y);
  }

  /** Queues an event; a full queue drops it. */
  private synchronized void add(int type, int x, int y) {
    if (pending && writeIndex == readIndex) {
      return;
    }
    eventTypes[writeIndex] = type;
    eventCoords[writeIndex << 1] = x;
    eventCoords[(writeIndex << 1) + 1] = y;
    writeIndex = (writeIndex + 1) % eventTypes.length;
    pending = true;
  }

  public synchronized void reset() {
    readIndex = writeIndex;
    pending = false;
  }
}

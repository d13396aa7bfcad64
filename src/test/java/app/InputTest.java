package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** The key map and the input queues. */
public class InputTest {

  @Test
  public void keyCodesBecomeTheProgramsCharsPressedThenReleased() {
    KeyInput keys = new KeyInput("0^1^ABC2^DEF3^GHI4^JKL5^MNO\u00d16^PQRS7^TUV8^WXYZ9^*^#");
    int[] codes = {-6, -7, -5, -3, -4, -1, -2, '0', '6', '9', '*', '#', 1000};
    for (int i = 0; i < codes.length; i++) {
      keys.press(codes[i]);
    }
    keys.release('5');
    StringBuffer chars = new StringBuffer();
    while (keys.pending) {
      chars.append(keys.nextKey());
      assertEquals(chars.length() == 13 ? 1 : 0, keys.mode);
    }
    assertEquals("\0\u0001\u0002\u0003\u0004\u0005\u0006069*#5", chars.toString());
  }

  @Test
  public void aFullKeyQueueDropsNewKeysAndResetEmptiesIt() {
    KeyInput keys = new KeyInput("0^1^ABC2^DEF3^GHI4^JKL5^MNO\u00d16^PQRS7^TUV8^WXYZ9^*^#");
    for (int i = 0; i < 40; i++) {
      keys.post((byte) 0, (char) ('a' + i));
    }
    int count = 0;
    while (keys.pending) {
      assertEquals('a' + count++, keys.nextKey());
    }
    assertEquals(32, count);
    keys.post((byte) 0, 'x');
    keys.reset();
    assertFalse(keys.pending);
  }

  @Test
  public void thePointerQueueWrapsRoundInOrderAndDropsWhenFull() {
    PointerInput pointer = new PointerInput();
    for (int round = 0; round < 3; round++) {
      for (int i = 0; i < 10; i++) {
        pointer.press(i, round);
        pointer.drag(i, round);
      }
      for (int i = 0; i < 16; i++) {
        take(pointer);
        assertEquals(i % 2 == 0 ? 0 : 2, pointer.type);
        assertEquals(i / 2, pointer.x);
        assertEquals(round, pointer.y);
      }
      assertFalse(pointer.pending);
    }
  }

  /** Takes the next event as GameCanvas.gameLoop does. */
  private static void take(PointerInput events) {
    events.type = events.eventTypes[events.readIndex];
    events.x = events.eventCoords[events.readIndex << 1];
    events.y = events.eventCoords[(events.readIndex << 1) + 1];
    events.readIndex++;
    if (events.readIndex == events.eventTypes.length) {
      events.readIndex = 0;
    }
    events.pending = events.readIndex != events.writeIndex;
  }
}

/*
 * Records each message shown through MicroEmulator's message listeners and counts log events
 * reading notifyDestroyed. It then confirms More apps and checks that the program stopped with
 * exactly one such event, and that the messages end with the platform URL.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;

/** More apps asks the host to open the platform URL, and the program closes, telling the host once. */
public class MoreAppsTest {

  @Test
  public void moreAppsOpensThePlatformUrlAndCloses() {
    final StringBuffer requests = new StringBuffer();
    Message.addListener(new MessageListener() {
      public void showMessage(int level, String title, String text, Throwable throwable) {
        requests.append(text);
      }
    });
    final StringBuffer ends = new StringBuffer();
    Logger.addAppender(new LoggerAppender() {
      public void append(LoggingEvent event) {
        // One character per event lets the single check below catch both a missing and a repeated
        // destroy notice.
        if ("notifyDestroyed".equals(event.getMessage())) {
          ends.append('x');
        }
      }
    });
    Phone.startInMenu();
    Phone.choose("More apps");
    Phone.waitFor("More apps");
    Phone.key(Phone.FIRE);
    ExitTest.assertEnded();
    assertEquals("x", ends.toString());
    assertTrue(requests.toString(), requests.toString().endsWith("http://localhost:8080/apps"));
  }
}

package app;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** More apps asks the host to open the platform URL, and the program closes. */
public class MoreAppsTest {

  @Test
  public void moreAppsOpensThePlatformUrlAndCloses() {
    final StringBuffer requests = new StringBuffer();
    Message.addListener(new MessageListener() {
      public void showMessage(int level, String title, String text, Throwable throwable) {
        requests.append(text);
      }
    });
    Phone.startInMenu();
    Phone.choose("More apps");
    Phone.waitFor("More apps");
    Phone.key(Phone.FIRE);
    ExitTest.assertEnded();
    assertTrue(requests.toString(), requests.toString().endsWith("http://localhost:8080/apps"));
  }
}

/*
 * Runs hm25master on a file holding one image record and checks the decoded size. It also feeds
 * action values straight to a player's handleMediaEvent to check when each action fires.
 */
import static org.junit.Assert.assertEquals;

import java.awt.MediaTracker;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

public class hm25masterTest {

  private static byte[] picture(String format, int width, int height) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), format, bytes);
    return bytes.toByteArray();
  }

  /* type 1 is JPEG; type 2 leaves the guess to the bytes */
  @Test
  public void anImageRecordIsDecodedAndShown() throws Exception {
    Object[][] cases = { { 1, picture("jpeg", 30, 20) }, { 2, picture("gif", 12, 34) } };
    int[][] sizes = { { 30, 20 }, { 12, 34 } };
    for (int i = 0; i < cases.length; i++) {
      String media = new TestMedia().image((Integer) cases[i][0], (byte[]) cases[i][1]).save();
      hm25master master = TestMedia.launch("media=" + media, "player=hm25g723");
      try {
        // The reader ends once the file does, so image is set after the join.
        master.readerThread.join(5000);
        // Sizes read -1 until the image loads, so the tracker waits for it.
        MediaTracker tracker = new MediaTracker(master);
        tracker.addImage(master.image, 0);
        tracker.waitForAll(5000);
        assertEquals(sizes[i][0], master.image.getWidth(null));
        assertEquals(sizes[i][1], master.image.getHeight(null));
      } finally {
        TestMedia.close(master);
      }
    }
  }

  @Test
  public void anActionFiresOnceEachTimeItsValueIsPassed() {
    hm25master master = new hm25master();
    hm25player player = new hm25g723();
    player.init(master);
    master.actions.addElement(new Object[] { new Byte((byte) 102), new Integer(1000), "other.html" });
    master.actions.addElement(new Object[] { new Byte((byte) 101), new Integer(1000), "one.html" });
    // Only the type-101 action at index 1 counts. At 900 it has not reached 1000, and 1100 passes
    // it. 1500 starts from 1100, so nothing fires. 1200 lies below 1500, so the range restarts at
    // 0 and 1000 fires again.
    assertEquals("[]", player.handleMediaEvent(player, 1, (byte) 101, 900, 0, null, null).toString());
    assertEquals("[1]", player.handleMediaEvent(player, 1, (byte) 101, 1100, 0, null, null).toString());
    assertEquals("[]", player.handleMediaEvent(player, 1, (byte) 101, 1500, 0, null, null).toString());
    assertEquals("[1]", player.handleMediaEvent(player, 1, (byte) 101, 1200, 0, null, null).toString());
  }
}

/*
 * Parses the descriptor TestMedia.descriptor builds, with "next.html" as the string to prefetch,
 * and checks the header, the two tracks' entries and the string table read back.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;

import org.junit.Test;

public class hm25audioformatTest {

  private static hm25audioformat parse() throws Exception {
    return new hm25audioformat(new DataInputStream(new ByteArrayInputStream(TestMedia.descriptor("next.html"))));
  }

  @Test
  public void theHeaderAndTheTracksAreRead() throws Exception {
    hm25audioformat format = parse();
    assertEquals(2, format.trackCount);
    assertEquals(1, format.tableCount);
    assertEquals(0, format.reserved);
    // 1000 and 2000 are the times written for the two tracks; 11 and 14 below are the tags of
    // their chunks.
    assertEquals(1000, format.getEntry((byte) 0, 0, -1, (short) 1));
    assertEquals(2000, format.getEntry((byte) 0, 1, -1, (short) 1));
    assertEquals(1, format.getEntry((byte) 0, 1, -1, (short) 2));
    assertEquals(11, format.getEntry((byte) 1, 0, 0, (short) 0));
    assertEquals("flip.html", format.getEntryString(0, 0, (short) 0));
    assertEquals("", format.getEntryString(0, 0, (short) 1));
    assertEquals(14, format.getEntry((byte) 1, 1, 0, (short) 0));
    assertEquals("script1", format.getEntryString(1, 0, (short) 2));
  }

  @Test
  public void theStringTableKeepsItsStrings() throws Exception {
    hm25audioformat format = parse();
    assertEquals(7, format.getEntry((byte) 2, 0, -1, (short) 110));
    assertEquals(8, format.getEntry((byte) 2, 0, -1, (short) 111));
    assertEquals(1, format.getEntry((byte) 2, 0, -1, (short) 112));
    assertEquals("next.html", format.getTableString(0, 0));
  }

  @Test(timeout = 5000)
  public void aTruncatedDescriptorEndsWhereItsDataEnds() throws Exception {
    // The cut falls 3 bytes into the header's second chunk, after the 22 bytes of text and the
    // 6-byte first chunk. The timeout fails the test if parsing never stops.
    byte[] cut = Arrays.copyOf(TestMedia.descriptor("next.html"), 31);
    assertEquals(2, new hm25audioformat(new DataInputStream(new ByteArrayInputStream(cut))).trackCount);
  }
}

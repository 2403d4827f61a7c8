/*
 * Checks the ring buffer of hm25inputstream: fill writes count bytes counting up from a value, and
 * read requires the full count to come back.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

public class hm25inputstreamTest {

  private static void fill(hm25inputstream stream, int from, int count) throws Exception {
    byte[] data = new byte[count];
    for (int i = 0; i < count; i++)
      data[i] = (byte) (from + i);
    stream.fillFromStream(true, count, 0, new DataInputStream(new ByteArrayInputStream(data)));
  }

  private static byte[] read(hm25inputstream stream, int count) {
    byte[] data = new byte[count];
    assertEquals(count, stream.read(data, 0, count));
    return data;
  }

  @Test
  public void dataWrapsRoundTheRing() throws Exception {
    hm25inputstream stream = new hm25inputstream(8);
    fill(stream, 0, 6);
    read(stream, 6);
    // With capacity 8 and 6 bytes consumed, these 8 bytes wrap past the end of the ring and all
    // stay readable in order.
    fill(stream, 6, 8);
    assertEquals(8, stream.available());
    assertArrayEquals(new byte[] { 6, 7, 8, 9, 10, 11, 12, 13 }, read(stream, 8));
    assertEquals(0, stream.available());
  }

  @Test
  public void resetReadsAgainFromTheMark() throws Exception {
    hm25inputstream stream = new hm25inputstream(10);
    fill(stream, 0, 10);
    read(stream, 4);
    stream.mark(2);
    read(stream, 3);
    // Bytes 0 to 3 were read before mark(2) and bytes 4 to 6 after it; reset makes the next read
    // start at byte value 2.
    stream.reset();
    assertArrayEquals(new byte[] { 2, 3, 4 }, read(stream, 3));
  }

  @Test
  public void aClosedWriterEndsTheData() throws Exception {
    hm25inputstream stream = new hm25inputstream(10);
    fill(stream, 0, 5);
    stream.setWriterClosed();
    byte[] data = new byte[8];
    // A closed writer lets a read return fewer bytes than asked, and then -1.
    assertEquals(5, stream.read(data, 0, 8));
    assertEquals(-1, stream.read());
  }
}

/*
 * Runs hm25g723task without a master. decode feeds whole frames to decodeFrame, each giving 240
 * output bytes. The tests compare the result with the reference or check that the decoder thread
 * ends on release.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

public class hm25g723taskTest {

  private static byte[] decode(byte[] frames, int rate, int frameLength) {
    hm25g723task task = new hm25g723task(null, rate);
    // Integer division drops a trailing partial frame.
    byte[] samples = new byte[frames.length / frameLength * 240];
    try {
      for (int i = 0; i < frames.length / frameLength; i++)
        assertTrue("frame " + i, task.decodeFrame(frames, i * frameLength, samples, i * 240));
    } finally {
      task.release();
    }
    return samples;
  }

  @Test
  public void speechFramesDecodeLikeTheReference() throws Exception {
    byte[] samples = decode(TestMedia.read("speech-6k3.bin"), 0, 24);
    assertTrue(TestMedia.correlation(samples, 0, 0) >= 0.95);
  }

  @Test
  public void mode1FramesDecodeToSound() throws Exception {
    // Rate 3 takes 45-byte frames; rate 0 takes 24-byte ones.
    byte[] samples = decode(TestMedia.read("random-mode1.bin"), 3, 45);
    int loud = 0;
    for (int i = 0; i < samples.length; i++)
      if (Math.abs(TestMedia.linear(samples[i])) > 100)
        loud++;
    assertTrue(loud > samples.length / 10);
  }

  @Test
  public void releaseFreesADecoderThatWaitsForRoom() throws Exception {
    byte[] speech = TestMedia.read("speech-6k3.bin");
    byte[] frames = new byte[3 * speech.length];
    for (int i = 0; i < 3; i++)
      System.arraycopy(speech, 0, frames, i * speech.length, speech.length);
    hm25g723task task = new hm25g723task(null, 0);
    assertEquals(-3, task.open(new DataInputStream(new ByteArrayInputStream(frames)), frames.length));
    // Waits until available is within one 240-byte frame of 80000; release must then end the
    // decoder thread within two seconds.
    assertTrue(TestMedia.waitFor(() -> task.available > 80000 - 240, 10000));
    Thread decoder = task.decoderThread;
    task.release();
    decoder.join(2000);
    assertFalse(decoder.isAlive());
  }
}

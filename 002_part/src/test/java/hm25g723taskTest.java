import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class hm25g723taskTest {

  private static byte[] decode(byte[] frames, int rate, int frameLength) {
    hm25g723task task = new hm25g723task(null, rate);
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
    byte[] samples = decode(TestMedia.read("random-mode1.bin"), 3, 45);
    int loud = 0;
    for (int i = 0; i < samples.length; i++)
      if (Math.abs(TestMedia.linear(samples[i])) > 100)
        loud++;
    assertTrue(loud > samples.length / 10);
  }
}

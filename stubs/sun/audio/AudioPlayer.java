/*
 * Stand-in for the audio device player of Java 8 and older: a daemon thread reads every started
 * stream at the device's rate, 8000 bytes a second of 8 kHz mu-law, and appends what it reads to the
 * file named by the system property audio.out (unset: the bytes are discarded).
 */
package sun.audio;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Vector;

public final class AudioPlayer implements Runnable {

  public static final AudioPlayer player = new AudioPlayer();

  private final Vector streams = new Vector();

  static {
    String out = System.getProperty("audio.out");
    try {
      if (out != null)
        new FileOutputStream(out).close();
    } catch (Exception e) {
      System.out.println("audio.out: " + e);
    }
    Thread device = new Thread(player, "audio device");
    device.setDaemon(true);
    device.start();
  }

  public void start(InputStream stream) {
    streams.addElement(stream);
  }

  public void stop(InputStream stream) {
    streams.removeElement(stream);
  }

  /* Each 100 ms, 800 bytes of each stream; the streams are read outside the list's lock. */
  public void run() {
    byte[] buf = new byte[800];
    while (true) {
      try {
        Thread.sleep(100);
        Object[] playing = streams.toArray();
        for (int i = 0; i < playing.length; i++) {
          InputStream stream = (InputStream) playing[i];
          int got = 0, n = 0;
          while (got < buf.length && (n = stream.read(buf, got, buf.length - got)) >= 0)
            got += n;
          if (n < 0)
            stop(stream);
          String out = System.getProperty("audio.out");
          if (out != null && got > 0) {
            FileOutputStream file = new FileOutputStream(out, true);
            file.write(buf, 0, got);
            file.close();
          }
        }
      } catch (Exception e) {
        System.out.println("audio device: " + e);
      }
    }
  }
}

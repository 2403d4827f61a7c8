/*
 * Builds a media file whose frames carry a descriptor with a URL flip at 1000 ms, a script call at
 * 2000 ms and a prefetch URL served by a one-shot local server, then plays it with hm25syncaudio.
 * Printed lines are logged with the decode task's position. The test checks when the flip and the
 * call happened, that the prefetch request arrived and that the sound matches the reference.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class hm25syncaudioTest {

  private hm25master master;

  private hm25g723task task() {
    // Null-safe, since the log may ask for a position before the master exists.
    return master == null ? null : ((hm25syncaudio) master.player).decodeTask;
  }

  private static int positionOf(String line, String log) {
    Matcher m = Pattern.compile(Pattern.quote(line) + " @(\\d+)").matcher(log);
    assertTrue(line, m.find());
    return Integer.parseInt(m.group(1));
  }

  @Test
  public void flipAndCallHappenAtTheirTimesAndTheTableIsPrefetched() throws Exception {
    // Port 0 picks a free port on the loopback address; the thread answers one request and records
    // its first line.
    final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    final StringBuffer requests = new StringBuffer();
    new Thread() {
      public void run() {
        try (Socket client = server.accept()) {
          requests.append(new BufferedReader(new InputStreamReader(client.getInputStream())).readLine());
          client.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 2\r\n\r\nok".getBytes());
        } catch (Exception e) {
          requests.append(e);
        }
      }
    }.start();
    byte[] descriptor = TestMedia.descriptor("http://" + server.getInetAddress().getHostAddress() + ":"
        + server.getLocalPort() + "/prefetched.html");
    TestMedia frame = new TestMedia();
    frame.out.writeShort(0);
    // The length counts the 6 header bytes as well as the descriptor.
    frame.out.writeInt(descriptor.length + 6);
    frame.out.write(descriptor);
    String media = new TestMedia().start(1, 0, 0, 0, 0).frame(1, new byte[2]).frame(2, frame.bytes.toByteArray())
        .frame(0, TestMedia.read("speech-6k3.bin")).save();
    File audio = File.createTempFile("audio", ".ul");
    audio.deleteOnExit();
    System.setProperty("audio.out", audio.getPath());
    StringBuffer log = new StringBuffer();
    PrintStream console = TestMedia.logTo(log, () -> task() == null ? -1 : task().getPosition());
    try {
      master = TestMedia.launch("media=" + media, "player=hm25syncaudio", "script1=alert&hello&world");
      assertTrue(TestMedia.waitFor(() -> task() != null && task().getStatus() == -17, 15000));
      Thread.sleep(300);
    } finally {
      System.setOut(console);
      TestMedia.close(master);
      server.close();
    }
    int flip = positionOf("showDocument file:" + new File("flip.html").getAbsolutePath() + " _top", log.toString());
    int call = positionOf("alert(hello, world)", log.toString());
    // The flip must come between its 1000 ms time and the call's 2000 ms.
    assertTrue(flip >= 1000 && flip < 2000);
    assertTrue(call >= 2000);
    assertEquals("GET /prefetched.html HTTP/1.1", requests.toString());
    assertTrue(TestMedia.correlation(Files.readAllBytes(audio.toPath()), 0, 4000) >= 0.95);
  }
}

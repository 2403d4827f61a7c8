/*
 * Builds media files record by record through out into bytes, in the layout hm25master.run reads:
 * start, frame and image records, plus descriptor chunks ended by a -1 short. save writes the
 * bytes to a temporary file for launch, and close stops, destroys and disposes the applet. logTo
 * and waitFor let a test record printed lines with a playback position and poll for a state.
 * linear and correlation score decoded mu-law output against a 16-bit reference.
 */
import java.applet.Applet;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;

/* Test helper: writes media files of the master's records, starts and closes the master, logs what
 * it prints, and compares mu-law output with the reference decoding. */
public class TestMedia {

  public final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
  public final DataOutputStream out = new DataOutputStream(bytes);

  public static byte[] read(String name) throws IOException {
    return Files.readAllBytes(Paths.get("src/test/data", name));
  }

  public TestMedia start(int subKind, int dataType, int dataLen, int bufferLen, int frameLen) throws IOException {
    out.writeByte('S');
    // Four bytes with subKind second, which hm25player.startOfData takes as the trackID, then
    // three ints, in the order hm25master reads them.
    out.write(new byte[] { 0, (byte) subKind, (byte) dataType, 0 });
    out.writeInt(dataLen);
    out.writeInt(bufferLen);
    out.writeInt(frameLen);
    return this;
  }

  public TestMedia frame(int envType, byte[] data) throws IOException {
    out.writeByte('F');
    // Stream type 0, stream id 1, the envType and subtype 0, then the length written twice, as
    // dataLen and len.
    out.writeByte(0);
    out.writeInt(1);
    out.writeByte(envType);
    out.writeShort(0);
    out.writeInt(data.length);
    out.writeInt(data.length);
    out.write(data);
    return this;
  }

  public TestMedia image(int type, byte[] data) throws IOException {
    out.writeByte('I');
    out.writeByte(type);
    out.writeInt(data.length);
    out.write(data);
    return this;
  }

  /* a descriptor chunk: a String, a Short or an Integer value */
  public TestMedia chunk(int tag, Object value) throws IOException {
    // A String becomes one ISO-8859-1 byte per char and a Short two big-endian bytes; anything
    // else is cast to Integer and becomes four.
    byte[] data = value instanceof String ? ((String) value).getBytes("ISO-8859-1")
        : value instanceof Short ? ByteBuffer.allocate(2).putShort((Short) value).array()
        : ByteBuffer.allocate(4).putInt((Integer) value).array();
    out.writeShort(tag);
    out.writeShort(data.length);
    out.write(data);
    return this;
  }

  public TestMedia end() throws IOException {
    out.writeShort(-1);
    return this;
  }

  /* Two tracks, a URL flip at 1000 ms and a script call at 2000 ms, and one string table of a URL to prefetch. */
  public static byte[] descriptor(String prefetch) throws IOException {
    TestMedia d = new TestMedia();
    d.out.writeBytes("descriptor of 2 tracks");
    d.chunk(2, (short) 2).chunk(8, 5).chunk(3, 1).end();
    d.chunk(1, "example").end();
    // hm25audioformatTest reads this chunk's "flip.html&&" back as "flip.html" and an empty second
    // string.
    d.chunk(1, (short) 0).chunk(2, 1000).chunk(3, (short) 1).chunk(11, "flip.html&&").end().end();
    d.chunk(1, (short) 1).chunk(2, 2000).chunk(3, (short) 1).chunk(14, "script1").end().end().end();
    d.chunk(110, 7).chunk(111, 8).chunk(112, 1).chunk(113, prefetch).end().end();
    return d.bytes.toByteArray();
  }

  /* the file's URL */
  public String save() throws IOException {
    File file = File.createTempFile("media", ".bin");
    file.deleteOnExit();
    FileOutputStream stream = new FileOutputStream(file);
    bytes.writeTo(stream);
    stream.close();
    return file.toURI().toString();
  }

  public static hm25master launch(String... args) throws Exception {
    // The class name goes first so that the caller's arguments become the applet parameters.
    String[] all = new String[args.length + 1];
    all[0] = "hm25master";
    System.arraycopy(args, 0, all, 1, args.length);
    return (hm25master) AppletViewer.launch(all);
  }

  public static void close(Applet applet) {
    // Stop and destroy run as a browser would, ending the player before its window goes.
    applet.stop();
    applet.destroy();
    ((Window) applet.getParent()).dispose();
  }

  public interface Position {
    int now();
  }

  /* Copies the console to log, each line ending with " @" and the position when it was printed. */
  public static PrintStream logTo(final StringBuffer log, final Position position) {
    final PrintStream console = System.out;
    System.setOut(new PrintStream(new OutputStream() {
      public void write(int b) {
        // Each byte still reaches the real console, and before a newline the current position is
        // appended, so "hi\n" printed at position 250 logs "hi @250\n".
        console.write(b);
        if (b == '\n')
          log.append(" @" + position.now());
        log.append((char) b);
      }
    }, true));
    // The original console is returned so the caller can restore System.out.
    return console;
  }

  public static boolean waitFor(java.util.function.BooleanSupplier condition, long ms) throws InterruptedException {
    // Checks the condition before the clock, every 20 ms, so it returns true as soon as the
    // condition holds and false once more than ms have passed.
    for (long end = System.currentTimeMillis() + ms; !condition.getAsBoolean(); Thread.sleep(20))
      if (System.currentTimeMillis() > end)
        return false;
    return true;
  }

  public static int linear(byte ulaw) {
    // Inverting the bits gives the sign in bit 7, the exponent in bits 4 to 6 and the mantissa in
    // bits 0 to 3. Byte 0xFF gives u 0 and t 0x84, so 0. Byte 0x00 gives mantissa 15 and exponent
    // 7, so t is 252 << 7 = 32256, and with the sign set the result is 132 - 32256 = -32124.
    int u = ~ulaw & 0xff;
    int t = (((u & 0x0f) << 3) + 0x84) << ((u & 0x70) >> 4);
    return (u & 0x80) != 0 ? 0x84 - t : t - 0x84;
  }

  /* The best correlation of the mu-law bytes, from any lag up to maxLag, with the reference from refFrom on. */
  public static double correlation(byte[] ulaw, int refFrom, int maxLag) throws IOException {
    byte[] refBytes = read("speech-6k3-ref.s16");
    short[] ref = new short[refBytes.length / 2];
    // The reference holds little-endian 16-bit samples; refFrom counts samples, not bytes.
    ByteBuffer.wrap(refBytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(ref);
    double best = -1;
    for (int lag = 0; lag <= maxLag; lag++) {
      // Only the overlap of the lagged bytes and the reference from refFrom is compared.
      int n = Math.min(ulaw.length - lag, ref.length - refFrom);
      double sa = 0, sb = 0, saa = 0, sbb = 0, sab = 0;
      for (int i = 0; i < n; i++) {
        double a = linear(ulaw[lag + i]), b = ref[refFrom + i];
        sa += a; sb += b; saa += a * a; sbb += b * b; sab += a * b;
      }
      // Pearson correlation from the running sums; the best over all lags is kept, starting from
      // -1.
      best = Math.max(best, (sab - sa * sb / n) / Math.sqrt((saa - sa * sa / n) * (sbb - sb * sb / n)));
    }
    return best;
  }
}

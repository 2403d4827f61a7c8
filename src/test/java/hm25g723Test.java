/*
 * Plays the speech-g723 media through hm25master with the hm25g723 player, sending the player's
 * output to a temporary file through the audio.out property. Each printed line is logged with the
 * task's position. As the assertions show, the task's status is -13 while sound plays, -15 after
 * Pause, and -17 after Stop or the clip's end. The tests drive the player through the same
 * actionPerformed the buttons use.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class hm25g723Test {

  private final StringBuffer log = new StringBuffer();
  private PrintStream console;
  private File audio;
  private hm25master master;

  private hm25g723task task() {
    return ((hm25g723) master.player).task;
  }

  /**
   * The task may not exist yet, so null is checked first; waiting gives up after 15 seconds.
   */
  private boolean waitForStatus(final int status) throws InterruptedException {
    return TestMedia.waitFor(() -> task() != null && task().getStatus() == status, 15000);
  }

  private void press(Component control, String command) {
    master.actionPerformed(new ActionEvent(control, ActionEvent.ACTION_PERFORMED, command));
  }

  @Before
  public void startTheExampleClip() throws Exception {
    audio = File.createTempFile("audio", ".ul");
    audio.deleteOnExit();
    System.setProperty("audio.out", audio.getPath());
    // Lines printed before the master or its task exist are logged with position -1.
    console = TestMedia.logTo(log, () -> master == null || task() == null ? -1 : task().getPosition());
    master = TestMedia.launch("media=media/speech-g723.media", "player=hm25g723");
  }

  @After
  public void close() {
    System.setOut(console);
    TestMedia.close(master);
  }

  @Test
  public void theClipPlaysToItsEndWithItsActionAndPlaysAgain() throws Exception {
    assertTrue(waitForStatus(-13));
    assertTrue(waitForStatus(-17));
    // Gives the player time to update the buttons after the clip ends.
    Thread.sleep(300);
    assertTrue(master.playButton.isEnabled());
    assertFalse(master.pauseButton.isEnabled() || master.stopButton.isEnabled());
    assertTrue(TestMedia.correlation(Files.readAllBytes(audio.toPath()), 0, 4000) >= 0.95);
    String[] shown = log.toString().split("showDocument ");
    // Exactly one showDocument line was printed, for the action at 1000 ms.
    assertEquals(2, shown.length);
    assertTrue(shown[1].startsWith("file:" + new File("one-second.html").getAbsolutePath() + " _top @"));
    assertTrue(Integer.parseInt(shown[1].replaceAll("(?s).* @(\\d+).*", "$1")) >= 1000);

    press(master.playButton, "Play");
    assertTrue(waitForStatus(-13));
    assertTrue(waitForStatus(-17));
    // A second play appends to the same output file.
    assertTrue(audio.length() > 2 * 33360);
  }

  @Test
  public void pauseHoldsPlayResumesAndStopStops() throws Exception {
    assertTrue(TestMedia.waitFor(() -> task() != null && task().getStatus() == -13 && task().getPosition() > 500, 15000));
    press(master.pauseButton, "Pause");
    assertEquals(-15, task().getStatus());
    int held = task().getPosition();
    Thread.sleep(500);
    // A paused task does not advance its position.
    assertEquals(held, task().getPosition());

    master.seekField.setText("soon");
    // A seek time that is not a number prints a message yet still reports the held position.
    press(master.seekField, "soon");
    assertTrue(log.toString().contains("format of time wrong"));
    assertEquals("position " + held + " ms", master.status.getText());

    press(master.playButton, "Play");
    assertTrue(TestMedia.waitFor(() -> task().getPosition() > held + 300, 5000));
    press(master.stopButton, "Stop");
    assertEquals(-17, task().getStatus());
    assertTrue(master.playButton.isEnabled());
  }

  @Test
  public void aSeekResumesAtTheFrameOfItsTimeAndEndsLikeAnyPlay() throws Exception {
    assertTrue(TestMedia.waitFor(() -> task() != null && task().getStatus() == -13 && task().getPosition() > 300, 15000));
    // Counts the bytes written so far. The bytes after them are compared with the reference from
    // 1500 ms on, 8 samples per ms.
    int before = (int) audio.length();
    master.seekField.setText("1500");
    press(master.seekField, "1500");
    assertTrue(waitForStatus(-13));
    assertTrue(TestMedia.waitFor(() -> task().getPosition() > 600, 5000));
    press(master.pauseButton, "Pause");
    master.seekField.setText("later");
    // An invalid time only reads back the position, which must now lie at or past 1500.
    press(master.seekField, "later");
    assertTrue(Integer.parseInt(master.status.getText().replaceAll("\\D", "")) >= 1500);
    press(master.playButton, "Play");
    assertTrue(waitForStatus(-17));
    Thread.sleep(300);
    assertTrue(master.playButton.isEnabled());
    byte[] played = Files.readAllBytes(audio.toPath());
    assertTrue(TestMedia.correlation(Arrays.copyOfRange(played, before, played.length), 1500 * 8, 4000) >= 0.9);
  }

  @Test(timeout = 30000)
  public void aControlStringTakesEachOfItsPairsAndPassesAnUnknownKey() throws Exception {
    assertTrue(TestMedia.waitFor(() -> task() != null && task().getStatus() == -13, 15000));
    // Volume is an unknown key; the pause is taken and the bad seek time only fills the position
    // slot.
    Object[] args = { master.player.trackID, "Volume=5&PlayerState=pause&SeekState=seektime&time=later", null };
    assertTrue(master.player.mediaControl(args));
    assertEquals(-15, task().getStatus());
    assertEquals(Integer.valueOf(task().getPosition()), args[2]);
  }
}

/*
 * Launches the DateCheckII, DateCheckIII and DateCheckIV applets through AppletViewer with
 * name=value parameters and checks what they print and list. Each launch sends System.out into
 * printed first, so output from init is captured. close restores the console and disposes the
 * applet's window after every test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.After;
import org.junit.Test;

public class DateCheckTest {

  private final PrintStream console = System.out;
  private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
  private Applet applet;

  /**
   * Writes the lines to a temporary file removed when the JVM exits and returns its file URI for
   * use as dateURL.
   */
  private String datesFile(String lines) throws Exception {
    File file = File.createTempFile("dates", ".txt");
    file.deleteOnExit();
    FileWriter writer = new FileWriter(file);
    writer.write(lines);
    writer.close();
    return file.toURI().toString();
  }

  private Applet launch(String... args) throws Exception {
    System.setOut(new PrintStream(printed, true));
    applet = AppletViewer.launch(args);
    return applet;
  }

  @After
  public void close() {
    System.setOut(console);
    // applet stays null when launch throws, as in aMissingParameterStopsInit.
    if (applet != null)
      ((Window) applet.getParent()).dispose();
  }

  @Test
  public void dateCheckIIReadsItsParametersAndShowsAnEmptyList() throws Exception {
    DateCheckII applet = (DateCheckII) launch("DateCheckII", "dateURL=dates.txt", "lookaheadDays=7");
    assertTrue(printed.toString().contains("Parameter name=dateURL, value=dates.txt"));
    assertTrue(printed.toString().contains("Parameter name=lookaheadDays, value=7"));
    assertEquals(7, applet.lookaheadDays);
    assertEquals(0, applet.dateList.getItemCount());
  }

  @Test
  public void dateCheckIIIPrintsEachDateButComments() throws Exception {
    launch("DateCheckIII", "dateURL=" + datesFile("// date,name\n01/02/1990,Ann\n03/04/1985,Bob\n"),
        "lookaheadDays=7");
    assertTrue(printed.toString().contains("Checking date 01/02/1990, person is Ann"));
    assertTrue(printed.toString().contains("Checking date 03/04/1985, person is Bob"));
    // The commented header line would print as "person is name", so its absence shows comment
    // lines are skipped.
    assertTrue(!printed.toString().contains("person is name"));
  }

  @Test
  public void dateCheckIVListsBirthdaysWithinTheLookaheadAndSkipsBadDates() throws Exception {
    PrintStream errors = System.err;
    ByteArrayOutputStream errorText = new ByteArrayOutputStream();
    Calendar today = new GregorianCalendar();
    Calendar far = new GregorianCalendar();
    far.add(Calendar.DAY_OF_YEAR, 180);
    // Today's month and day thirty years back falls inside the ten-day lookahead. later lies 180
    // days ahead and outside it, and 13/45/xx cannot be parsed.
    String birthday = String.format("%1$tm/%1$td/", today) + (today.get(Calendar.YEAR) - 30);
    String later = String.format("%1$tm/%1$td/1970", far);
    // Standard error is captured only for the launch and is restored in finally even if the launch
    // fails.
    System.setErr(new PrintStream(errorText, true));
    try {
      launch("DateCheckIV", "dateURL=" + datesFile("13/45/xx,Bad\n" + birthday + ",Cid\n" + later + ",Dee\n"),
          "lookaheadDays=10");
    } finally {
      System.setErr(errors);
    }
    DateCheckIV applet = (DateCheckIV) this.applet;
    assertTrue(errorText.toString().contains("Date parsing exception on 13/45/xx"));
    // Only Cid remains: Bad fails to parse and Dee is too far ahead.
    assertEquals(1, applet.dateList.getItemCount());
    assertEquals("Cid was born on " + birthday + ", 30 years ago.", applet.dateList.getItem(0));
  }

  @Test
  public void aMissingParameterStopsInit() throws Exception {
    try {
      launch("DateCheckIII", "dateURL=dates.txt");
    } catch (IllegalArgumentException e) {
      assertEquals("no parameter provided for lookaheadDays", e.getMessage());
      return;
    }
    // Reached only when launch returned without throwing.
    throw new AssertionError("init went on without lookaheadDays");
  }
}

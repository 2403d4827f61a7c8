import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.List;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

public class DateCheckIV extends Applet {
  
  // constants
  
  public static final boolean VERBOSE = false;
  public static final String[] PARAMETERNAMES = {
    "dateURL",
    "lookaheadDays",
  };
  /**
   * Captured once when the class loads, so every later comparison uses that same moment as today.
   */
  public static final GregorianCalendar TODAY = new GregorianCalendar();
  public static final SimpleDateFormat FORMAT = new SimpleDateFormat("MM/dd/yyyy");
  static { FORMAT.setLenient(false); }
  
  // instance variables
  
  protected String dateURL;        // URL from which to get dates
  protected int lookaheadDays;    // number of days to display ahead of today
  protected List dateList;        // list component for the GUI
  
  // interface to appletviewer

  public void init() {
    // createGUI must run before parseDates, because analyzeDate adds entries to dateList.
    getParameters(PARAMETERNAMES);
    createGUI();
    parseDates(dateURL);
  }
  
  public void start() {}
  public void stop() {}
  
  public void destroy() {
    // there are no resources to clean up, or anything to write
    // to persistent form.  So this is left blank.
  }

  // getParameters() -- retrieve all parameters from the HTML
  // file and store them in instance variables.
  // This method must be invoked _after_ the AppletStub
  // has been set up (after the constructor).
  
  public void getParameters(String[] names) {
    for(int i=0;i<names.length;i++) {
      String name = names[i];
      String value = getParameter(name);

      if(value==null)
        throw new IllegalArgumentException("no parameter provided for "+name);
      else if(name.equals("dateURL"))
        dateURL = value;
      else if(name.equals("lookaheadDays"))
        lookaheadDays = Integer.parseInt(value);
      else
        throw new IllegalArgumentException("unknown parameter name "+name);
    }
  }
  
  // createGUI() -- put together a simple GUI.
  
  public void createGUI() {
    setLayout(new BorderLayout());
    dateList = new List();
    add("Center",dateList);
  }
  
  // parseDates()
  
  public void parseDates(String dateURL) {
    // This requires getting a URL and then reading from its
    // Reader, which is harder than it sounds when you consider
    // all the possible exceptions.  We just put out a message.
    // But we don't bomb out -- we allow our dateList to be empty
    // so that at least the applet itself is visible.
    try {
      URL dates = new URL(getCodeBase(), dateURL);
      
      try (InputStreamReader inReader = new InputStreamReader(dates.openStream());
	   LineNumberReader in = new LineNumberReader(inReader)) {
	String datesLine = in.readLine();
	while(datesLine != null) {
	  if (datesLine.startsWith("//") == false) {
	    StringTokenizer tokenizer = new StringTokenizer(datesLine, ",");
	    String datetoCheck = tokenizer.nextToken();
	    String nameOfPersonDue = tokenizer.nextToken();
	    
	    // A date that fails to parse skips only that line; later lines are still read.
	    try {
	      analyzeDate(datetoCheck, nameOfPersonDue);
	    } catch (ParseException pex) {
	      System.err.println("Date parsing exception on "+datetoCheck
		+": "+pex);
	    }
	  }		
	  datesLine = in.readLine();
	}
      }
      catch (IOException inex) {
	System.out.println("Problem reading from URL stream: "+inex);
      }
    }
    catch (MalformedURLException mex) {
      System.out.println("Problem with URL "+dateURL+": "+mex);
    }
  }
  
  // We use a full date parser, and allow the parser itself to determine
  // whether there's a problem with the date we've provided!  If there
  // is, the date is skipped.  In this method, we also determine the
  // number of years ago.
  
  public void analyzeDate(String datetxt, String nameOfPersonDue) throws
  ParseException {
    
    // parse the date
    
    Date asDate = FORMAT.parse(datetxt);
    
    // pull apart the Date into a Calendar
    
    Calendar parts = new GregorianCalendar();
    parts.setTime(asDate);
    int birthMonth=parts.get(Calendar.MONTH);
    int birthDay=parts.get(Calendar.DAY_OF_MONTH);
    Calendar thisYearsCalendar;
    // Built in the current year so its DAY_OF_YEAR can be compared directly with today's.
    thisYearsCalendar = new GregorianCalendar(TODAY.get(Calendar.YEAR),birthMonth,birthDay);
    int currentDate = TODAY.get(Calendar.DAY_OF_YEAR);
    int birthDate = thisYearsCalendar.get(Calendar.DAY_OF_YEAR);
    // Offset in days from today to this year's birthday; today on day 100 and a birthday on day
    // 110 gives 10, and a birthday on day 5 gives -95.
    int daysBefore = birthDate - currentDate;
    int yearsOld = thisYearsCalendar.get(Calendar.YEAR)-parts.get(Calendar.YEAR);
    
    // Zero counts, so a birthday falling today is listed.
    if (daysBefore >= 0 && daysBefore <= lookaheadDays) {
      dateList.addItem(nameOfPersonDue+" was born on "+datetxt+", "+yearsOld+" years ago.");
      return;
    }
    
    // the birthday may already have passed this year; check next year's
    daysBefore = TODAY.getActualMaximum(Calendar.DAY_OF_YEAR) - currentDate
      + new GregorianCalendar(TODAY.get(Calendar.YEAR)+1,birthMonth,birthDay).get(Calendar.DAY_OF_YEAR);
    if (daysBefore >= 0 && daysBefore <= lookaheadDays) {
      // The age reached at next year's birthday is one more than this year's.
      dateList.addItem(nameOfPersonDue+" was born on "+datetxt+", "+(yearsOld+1)+" years ago.");
    }
  }
}

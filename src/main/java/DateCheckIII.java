import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.List;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

public class DateCheckIII extends Applet {
  
  // constants
  
  public static final boolean VERBOSE = true;
  public static final String[] PARAMETERNAMES = {
    "dateURL",
    "lookaheadDays",
  };
  
  // instance variables
  
  protected String dateURL;        // URL from which to get dates
  protected int lookaheadDays;    // number of days to display ahead of today
  protected List dateList;        // list component for the GUI
  
  // constructor, and interface to appletviewer

  public DateCheckIII() {
    System.out.println("constructor");
  }
  
  /**
   * getParameters must run first so dateURL is set before parseDates receives it.
   */
  public void init() {
    System.out.println("init");
    getParameters(PARAMETERNAMES);
    createGUI();
    parseDates(dateURL);
  }
  
  public void start() {
    System.out.println("start");
  }
  
  public void stop() {
    System.out.println("stop");
  }
  
  public void destroy() {
    System.out.println("destroy");
  }

  // getParameters() -- retrieve all parameters from the HTML
  // file and store them in instance variables.
  // This method must be invoked _after_ the AppletStub
  // has been set up (after the constructor).
  
  public void getParameters(String[] names) {
    for(int i=0;i<names.length;i++) {
      String name = names[i];
      String value = getParameter(name);

      // debugging message
      System.out.println("Parameter name="+name+", value="+value);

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
      // A relative dateURL such as "dates.txt" resolves against the applet's code base; an
      // absolute URL is used as given.
      URL dates = new URL(getCodeBase(), dateURL);
      System.out.println(dates);
      
      try (InputStreamReader inReader = new InputStreamReader(dates.openStream());
	   LineNumberReader in = new LineNumberReader(inReader)) {
	String datesLine = in.readLine();
	while(datesLine != null) {
	  // Only lines starting with "//" are skipped as comments; blank lines are not.
	  if (datesLine.startsWith("//") == false) {
	    StringTokenizer tokenizer = new StringTokenizer(datesLine, ",");
	    // Each line must hold at least two comma-separated fields, date first and name second;
	    // fewer makes nextToken throw NoSuchElementException. Fields after the second are ignored.
	    String datetoCheck = tokenizer.nextToken();
	    String nameOfPersonDue = tokenizer.nextToken();
	    System.out.println("Checking date "+datetoCheck+", person is "+nameOfPersonDue);
	  }		
	  datesLine = in.readLine();
	}
      }
      catch (IOException inex) {
	// A read error ends parsing but leaves the applet running with an empty list.
	System.out.println("Problem reading from URL stream: "+inex);
      }
    }
    catch (MalformedURLException mex) {
      System.out.println("Problem with URL "+dateURL+": "+mex);
    }
  }
}

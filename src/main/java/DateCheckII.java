import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.List;

public class DateCheckII extends Applet {
  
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

  public DateCheckII() {
    System.out.println("constructor");
  }
  
  /**
   * Order matters: parameters are read before the GUI is built and dates parsed, since parseDates
   * receives the dateURL set by getParameters.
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
    // Only names in PARAMETERNAMES are handled; any other name throws.
    for(int i=0;i<names.length;i++) {
      String name = names[i];
      String value = getParameter(name);

      // debugging message
      System.out.println("Parameter name="+name+", value="+value);

      // A missing parameter aborts init with an exception; a non-numeric lookaheadDays makes
      // parseInt throw NumberFormatException.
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
  
  // parseDates() -- does nothing yet
  
  public void parseDates(String dateURL) {}
}

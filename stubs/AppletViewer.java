/*
 * Stand-in for the browser that hosts an applet: a Frame holds the applet, the command line gives
 * its parameters, and the browser's part (showDocument, showStatus) is one printed line.
 * Use: java AppletViewer <AppletClass> name=value ...
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class AppletViewer implements AppletStub, AppletContext {

  protected Hashtable parameters = new Hashtable();
  protected URL base;

  public static void main(String[] args) throws Exception {
    launch(args);
  }

  /** Creates the applet named by args[0], gives it the name=value pairs that follow, and starts it. */
  public static Applet launch(String[] args) throws Exception {
    AppletViewer viewer = new AppletViewer();
    for (int i = 1; i < args.length; i++) {
      int eq = args[i].indexOf('=');
      viewer.parameters.put(args[i].substring(0, eq), args[i].substring(eq + 1));
    }
    viewer.base = new File("").getAbsoluteFile().toURI().toURL();
    final Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
    applet.setStub(viewer);
    Frame frame = new Frame(args[0]);
    frame.add(applet);
    frame.setSize(400, 300);
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        applet.stop();
        applet.destroy();
        System.exit(0);
      }
    });
    applet.init();
    frame.setVisible(true);
    applet.start();
    return applet;
  }

  // AppletStub

  public boolean isActive() { return true; }
  public URL getDocumentBase() { return base; }
  public URL getCodeBase() { return base; }
  public String getParameter(String name) { return (String) parameters.get(name); }
  public AppletContext getAppletContext() { return this; }
  /**
   * Resize requests are ignored here, so the frame keeps its 400 by 300 size, where a browser
   * would resize the applet.
   */
  public void appletResize(int width, int height) {}

  // AppletContext

  public void showDocument(URL url) {
    System.out.println("showDocument " + url);
  }

  public void showDocument(URL url, String target) {
    System.out.println("showDocument " + url + " " + target);
  }

  public void showStatus(String status) {
    System.out.println("showStatus " + status);
  }

  /**
   * Audio clips and images come back null in this stub, where a browser returns an object loaded
   * from the URL.
   */
  public AudioClip getAudioClip(URL url) { return null; }
  public Image getImage(URL url) { return null; }
  public Applet getApplet(String name) { return null; }
  /**
   * Null here instead of an enumeration of the page's applets, which in a browser includes this
   * one.
   */
  public Enumeration getApplets() { return null; }
  public void setStream(String key, InputStream stream) {}
  public InputStream getStream(String key) { return null; }
  public Iterator getStreamKeys() { return null; }
}

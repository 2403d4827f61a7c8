/*
 * Stand-in for the page's JavaScript that a browser hands an applet: a call prints
 * "function(arg1, arg2)" on one line instead of running a script.
 */
package netscape.javascript;

import java.applet.Applet;

public class JSObject {

  public static JSObject getWindow(Applet applet) {
    return new JSObject();
  }

  public Object call(String function, Object[] args) {
    StringBuffer line = new StringBuffer(function).append('(');
    for (int i = 0; i < args.length; i++)
      line.append(i == 0 ? "" : ", ").append(args[i]);
    System.out.println(line.append(')'));
    return null;
  }
}

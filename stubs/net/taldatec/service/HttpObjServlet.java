package net.taldatec.service;

import javax.servlet.http.HttpServlet;

/** Stand-in for the taldatec servlet: properties are system properties, the log is stdout. */
public class HttpObjServlet extends HttpServlet {

  public String getProperty(String name, String defaultValue) {
    return System.getProperty(name, defaultValue);
  }

  public int getIntProperty(String name, int defaultValue) {
    return Integer.getInteger(name, defaultValue);
  }

  @Override
  public void log(String msg) {
    System.out.println(msg);
  }

  public void log(Throwable t) {
    t.printStackTrace(System.out);
  }
}

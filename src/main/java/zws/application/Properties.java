package zws.application;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The settings of this node, read from the designstate.properties.
 * The file is named by the system property <code>designstate.properties</code>;
 * without it the designstate.properties on the class path is read.
 */
public class Properties {

  /**
   * (re)reads the designstate.properties.
   */
  public static synchronized void load() throws IOException {
    String location = System.getProperty(LOCATION);
    InputStream in = (null == location)
      ? Properties.class.getResourceAsStream("/designstate.properties")
      : new FileInputStream(location);
    if (null == in) {
      throw new IOException("designstate.properties not found on the class path; set -D" + LOCATION);
    }
    java.util.Properties p = new java.util.Properties();
    try {
      p.load(in);
    } finally {
      in.close();
    }
    settings = p;
  }

  public static String get(String key) {
    return settings().getProperty(key);
  }

  public static void set(String key, String value) {
    settings().setProperty(key, value);
  }

  /**
   * @return the names of all the settings
   */
  public static java.util.Set keys() {
    return settings().stringPropertyNames();
  }

  private static synchronized java.util.Properties settings() {
    if (null == settings) {
      try {
        load();
      } catch (IOException e) {
        e.printStackTrace();
        settings = new java.util.Properties();
      }
    }
    return settings;
  }

  // the system property that names the designstate.properties file
  public static String LOCATION = "designstate.properties";

  public static String colorPDF = "color-pdf";
  public static String blackWhitePDF = "black-white-pdf";
  public static String tempDirectory = Names.TEMP_DIR;

  private static java.util.Properties settings = null;
}
// END OF FILE

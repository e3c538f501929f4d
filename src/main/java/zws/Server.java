package zws;

import zws.application.Names;
import zws.application.Properties;

/**
 * This node of the DesignState server: its name, its domain and its address,
 * as configured in the designstate.properties.
 */
public class Server {

  public static String getName() {
    return Properties.get(Names.SERVER_NAME);
  }

  public static String getDomainName() {
    return Properties.get(Names.DOMAIN_NAME);
  }

  /**
   * the address at which the clients reach this node.
   */
  public static String getIPAddress() {
    String address = Properties.get(Names.SERVER_ADDRESS);
    if (null == address) {
      return "127.0.0.1";
    }
    return address;
  }

  /**
   * in debug mode the working files of the operations are kept.
   */
  public static boolean debugMode() {
    return "true".equalsIgnoreCase(Properties.get(Names.DEBUG_MODE));
  }

  public static boolean productionMode() {
    return !debugMode();
  }
}
// END OF FILE

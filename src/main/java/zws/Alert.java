package zws;

import org.apache.log4j.Logger;

import zws.application.Names;

/**
 * Reports an alert (a subject and a message) raised on this node to the log.
 */
public class Alert {

  public static void notify(String subject, String message) {
    log.warn("ALERT [" + Server.getDomainName() + "." + Server.getName() + "] " + subject + Names.NEW_LINE + message);
  }

  private static Logger log = Logger.getLogger(Alert.class);
}
// END OF FILE

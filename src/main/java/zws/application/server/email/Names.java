/*
 * Extends the inherited design-state name constants with one SMTP host name string.
 */
package zws.application.server.email;

public class Names extends zws.application.server.designstate.Names {
  public static String SMTP_HOST = "smtp-host";
}

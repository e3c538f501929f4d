/*
 * Extends the inherited design-state name constants with one secure space database name string.
 */
package zws.application.server.securespace;

public class Names extends zws.application.server.designstate.Names {
  public static String SECURE_SPACE_DATABASE = "zws-securespace-database";
}
// END OF FILE

/*
 * Extends the inherited design-state name constants with one synchronization database name string.
 */
package zws.application.server.synchronization;

public class Names extends zws.application.server.designstate.Names {
  public static String SYNCHRONIZATION_DATABASE = "zws-synchronization-database";
}
// END OF FILE

/*
 * Extends the inherited design-state name constants with one property database name string.
 */
package zws.application.server.property;

public class Names extends zws.application.server.designstate.Names {
  public static String PROPERTY_DATABASE = "zws-property-database";
}
// END OF FILE

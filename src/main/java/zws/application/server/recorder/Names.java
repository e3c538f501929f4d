/*
 * Extends the inherited design-state name constants with one recorder database name string.
 */
package zws.application.server.recorder;

public class Names extends zws.application.server.designstate.Names {
  public static String RECORDER_DATABASE = "zws-recorder-database";
}

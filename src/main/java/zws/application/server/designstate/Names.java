package zws.application.server.designstate;

/**
 * This class provides the names of all attributes configured in
 * the designstate.properties that are shared by all Agent classes.
 * It also provides a reference to the Names class in the 'data-type-package'.
 * Agent implementation classes should reference variables in the 'data-type-package's
 * Names classe since it extends this Names class.
 */
public class Names extends zws.application.Names {
  // there are no type specific entries yet defined
  // in the designstate.properties
}
// END OF FILE

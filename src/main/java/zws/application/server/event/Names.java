package zws.application.server.event;

public class Names extends zws.application.server.designstate.Names {
  // there are no type specific entries yet defined
}
// END OF FILE

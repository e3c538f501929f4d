package zws.application.server.synchronization;

public class Names extends zws.application.server.designstate.Names {
}
// END OF FILE

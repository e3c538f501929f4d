package zws.application.server.replication;

public class Names extends zws.application.server.designstate.Names {
}
// END OF FILE

package zws.handler.replication;

/**
 * Replicates its policy when a "rename" event happens in a source space.
 */
public class Rename extends ReplicationHandler {

    protected String getEventType() {
        return "rename";
    }
}

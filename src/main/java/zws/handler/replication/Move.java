package zws.handler.replication;

/**
 * Replicates its policy when a "move" event happens in a source space.
 */
public class Move extends ReplicationHandler {

    protected String getEventType() {
        return "move";
    }
}

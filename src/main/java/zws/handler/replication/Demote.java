package zws.handler.replication;

/**
 * Replicates its policy when a "demote" event happens in a source space.
 */
public class Demote extends ReplicationHandler {

    protected String getEventType() {
        return "demote";
    }
}

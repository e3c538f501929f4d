package zws.handler.replication;

/**
 * Replicates its policy when a "promote" event happens in a source space.
 */
public class Promote extends ReplicationHandler {

    protected String getEventType() {
        return "promote";
    }
}

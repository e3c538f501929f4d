package zws.handler.replication;

/**
 * Replicates its policy when a "checkin" event happens in a source space.
 */
public class ReplicateCheckin extends ReplicationHandler {

    protected String getEventType() {
        return "checkin";
    }
}

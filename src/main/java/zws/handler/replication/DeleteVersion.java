package zws.handler.replication;

/**
 * Replicates its policy when a "delete-version" event happens in a source space.
 */
public class DeleteVersion extends ReplicationHandler {

    protected String getEventType() {
        return "delete-version";
    }
}

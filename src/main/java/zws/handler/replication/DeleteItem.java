package zws.handler.replication;

/**
 * Replicates its policy when a "delete-item" event happens in a source space.
 */
public class DeleteItem extends ReplicationHandler {

    protected String getEventType() {
        return "delete-item";
    }
}

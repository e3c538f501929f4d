package zws.handler.ier.hi;

import zws.handler.Handler;
import zws.service.replication.ReplicationSvc;
import zws.service.replication.policy.ReplicationPolicySvc;
import zws.util.RoutedEventBase;

/**
 * Replicates the design of the policy that a "replicate-design" event names
 * (the event's name is the policy's name).
 */
public class ReplicateDesignHandler implements Handler {

    public static String EVENT_TYPE = "replicate-design";

    public boolean handles(RoutedEventBase evt) {
        return EVENT_TYPE.equalsIgnoreCase(evt.getType());
    }

    public void handle(RoutedEventBase evt) throws Exception {
        ReplicationSvc.replicateDesign(ReplicationPolicySvc.find(evt.getName()));
    }

    public boolean equals(Object o) {
        return (null != o) && (o.getClass() == getClass());
    }

    public int hashCode() {
        return getClass().hashCode();
    }
}

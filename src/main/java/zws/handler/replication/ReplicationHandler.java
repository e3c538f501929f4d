/*
 * Ties a replication policy to one event type. handles() accepts an event of that type whose
 * domain, server and datasource all match one of the policy's source spaces, and handle() then
 * replicates the whole policy. configure() must be called first, because until then handles()
 * accepts nothing. equals and hashCode make handlers of one class with the same policy name equal,
 * which lets the event processor's register replace an older one.
 */
package zws.handler.replication;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import zws.handler.Handler;
import zws.replication.policy.BroadcastPolicy;
import zws.replication.policy.MultiSynchPolicy;
import zws.replication.policy.ReplicationPolicy;
import zws.service.replication.ReplicationSvc;
import zws.space.DataSpace;
import zws.util.RoutedEventBase;

/**
 * Runs the replication of the policy it was configured for when an event of
 * its type happens in one of the policy's source spaces.
 */
public abstract class ReplicationHandler implements Handler {

    /**
     * the type of the events this handler handles.
     */
    protected abstract String getEventType();

    public void configure(ReplicationPolicy p) {
        policy = p;
    }

    public ReplicationPolicy getPolicy() {
        return policy;
    }

    public boolean handles(RoutedEventBase evt) {
        if ((null == policy) || !getEventType().equalsIgnoreCase(evt.getType())) {
            return false;
        }
        Iterator i = sourceSpaces().iterator();
        while (i.hasNext()) {
            DataSpace s = (DataSpace) i.next();
            // Case is ignored, and a null field on the event matches no space.
            if (s.getDomainName().equalsIgnoreCase(evt.getDomainName())
                    && s.getServerName().equalsIgnoreCase(evt.getServerName())
                    && s.getDatasourceName().equalsIgnoreCase(evt.getDatasourceName())) {
                return true;
            }
        }
        return false;
    }

    public void handle(RoutedEventBase evt) throws Exception {
        ReplicationSvc.replicate(policy);
    }

    private Collection sourceSpaces() {
        Collection c = new Vector();
        // Only broadcast and multi-synch policies give source spaces; any other policy yields an
        // empty collection, so its handler never handles an event.
        if (policy instanceof BroadcastPolicy) {
            c.add(((BroadcastPolicy) policy).getSourceSpace());
        } else if (policy instanceof MultiSynchPolicy) {
            c.addAll(((MultiSynchPolicy) policy).getSourceSpaces());
        }
        return c;
    }

    /**
     * handlers of the same type for the same policy are the same subscriber.
     */
    public boolean equals(Object o) {
        if ((null == o) || (o.getClass() != getClass()) || (null == policy)) {
            return false;
        }
        ReplicationPolicy other = ((ReplicationHandler) o).getPolicy();
        return (null != other) && policy.getName().equals(other.getName());
    }

    public int hashCode() {
        // Kept consistent with equals: equal handlers share a class and a policy name, and so get
        // the same hash.
        return getClass().hashCode() + ((null == policy) ? 0 : policy.getName().hashCode());
    }

    private ReplicationPolicy policy = null;
}

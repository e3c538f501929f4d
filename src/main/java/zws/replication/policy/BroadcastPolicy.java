package zws.replication.policy;

import java.util.Collection;
import java.util.Vector;

import zws.space.DataSpace;

/**
 * Replicates the updates of one source space into each of its target spaces.
 */
public class BroadcastPolicy extends ReplicationPolicy {

    public DataSpace getSourceSpace() {
        return sourceSpace;
    }

    public void setSourceSpace(DataSpace s) {
        sourceSpace = s;
    }

    public Collection getTargetSpaces() {
        return targetSpaces;
    }

    public void addTargetSpace(DataSpace s) {
        targetSpaces.add(s);
    }

    private DataSpace sourceSpace = null;
    private Vector targetSpaces = new Vector();
}

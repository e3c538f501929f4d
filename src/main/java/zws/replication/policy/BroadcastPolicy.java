package zws.replication.policy;

import java.util.Collection;
import java.util.Vector;

import zws.exception.NameNotFound;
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

    /**
     * the target spaces by their names (ex: "fs-b, fs-c").
     */
    public void setTargetSpaces(String names) throws NameNotFound {
        targetSpaces = findSpaces(names);
    }

    private DataSpace sourceSpace = null;
    private Collection targetSpaces = new Vector();
}

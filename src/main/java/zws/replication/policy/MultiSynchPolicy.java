package zws.replication.policy;

import java.util.Collection;
import java.util.Vector;

import zws.space.DataSpace;

/**
 * Keeps several spaces synchronized: each one's updates replicate into all the others.
 */
public class MultiSynchPolicy extends ReplicationPolicy {

    public Collection getSourceSpaces() {
        return sourceSpaces;
    }

    public void addSourceSpace(DataSpace s) {
        sourceSpaces.add(s);
    }

    private Vector sourceSpaces = new Vector();
}

package zws.replication.policy;

import java.util.Collection;
import java.util.Vector;

import zws.exception.NameNotFound;

/**
 * Keeps several spaces synchronized: each one's updates replicate into all the others.
 */
public class MultiSynchPolicy extends ReplicationPolicy {

    public Collection getSourceSpaces() {
        return sourceSpaces;
    }

    /**
     * the spaces by their names (ex: "fs-a, fs-b").
     */
    public void setSourceSpaces(String names) throws NameNotFound {
        sourceSpaces = findSpaces(names);
    }

    private Collection sourceSpaces = new Vector();
}

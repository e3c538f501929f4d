package zws.replication.policy;

import java.io.Serializable;
import java.util.Collection;
import java.util.StringTokenizer;
import java.util.Vector;

import zws.exception.NameNotFound;
import zws.service.space.DataSpaceSvc;
import zws.space.DataSpace;

/**
 * A named rule that says which data spaces replicate into which.
 */
public abstract class ReplicationPolicy implements Serializable {

    public String getName() {
        return name;
    }

    public void setName(String s) {
        name = s;
    }

    /**
     * the key that names a space within this policy's packages
     * ("<sourceKey>-2-<targetKey>").
     */
    public String key(DataSpace space) {
        return getName() + "." + space.getName();
    }

    /**
     * the data spaces of the names (ex: "fs-a, fs-b"), as the DataSpaceSvc holds them.
     */
    protected Collection findSpaces(String names) throws NameNotFound {
        Collection c = new Vector();
        StringTokenizer tokens = new StringTokenizer(names, ", ");
        while (tokens.hasMoreTokens()) {
            c.add(DataSpaceSvc.find(tokens.nextToken()));
        }
        return c;
    }

    private String name = null;
}

package zws.replication.policy;

import java.io.Serializable;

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

    private String name = null;
}

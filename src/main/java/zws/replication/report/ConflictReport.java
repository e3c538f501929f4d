package zws.replication.report;

import java.io.Serializable;
import java.util.Collection;

/**
 * The conflicts found between the root items of a package and the data of the
 * datasource the package is to be imported into, for a replication policy.
 */
public interface ConflictReport extends Serializable {

    public String getPolicyName();

    public String getSourceRoute();

    public String getTargetRoute();

    /**
     * @return the ConflictBase entries of the report
     */
    public Collection getConflicts();
}

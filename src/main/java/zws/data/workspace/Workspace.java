package zws.data.workspace;

import java.util.Collection;

/**
 * A Pro/INTRALINK workspace: a named set of items checked out of (or new to)
 * the commonspace, kept in a sandbox of a datasource.
 */
public interface Workspace {
    public String getName();

    public String getDatasourceName();

    public String getOwner();

    /**
     * the Metadata of the items in the workspace (each with its workspace status)
     */
    public Collection getContents();
}

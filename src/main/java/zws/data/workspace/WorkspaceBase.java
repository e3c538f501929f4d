/*
 * Holds a workspace's name, datasource name and owner, plus its contents as a growable list of
 * Metadata. The no-argument constructor and the setters let these be filled in later. add appends
 * to the same collection that getContents returns, so callers see each addition.
 */
package zws.data.workspace;

import java.util.Collection;
import java.util.Vector;

import zws.data.Metadata;

public class WorkspaceBase implements Workspace {

    public WorkspaceBase() {
        super();
    }

    public WorkspaceBase(String name, String datasourceName) {
        this.name = name;
        this.datasourceName = datasourceName;
    }

    public String getName() { return name; }
    public void setName(String s) { name = s; }

    public String getDatasourceName() { return datasourceName; }
    public void setDatasourceName(String s) { datasourceName = s; }

    public String getOwner() { return owner; }
    public void setOwner(String s) { owner = s; }

    public Collection getContents() { return contents; }
    public void add(Metadata data) { contents.add(data); }

    public String toString() {
        // With datasource "ds", name "ws" and two items, this gives "ds:ws[a, b]", the contents
        // printed by the Vector's toString.
        return datasourceName + ":" + name + contents;
    }

    private String name = null;
    private String datasourceName = null;
    private String owner = null;
    private Collection contents = new Vector();
}

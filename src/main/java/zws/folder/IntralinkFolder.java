package zws.folder;

import java.util.Collection;
import java.util.Vector;

/**
 * A folder of the Pro/INTRALINK commonspace, with its sub-folders.
 */
public class IntralinkFolder {

    public String getName() { return name; }
    public void setName(String s) { name = s; }

    /**
     * the full path of the folder in the commonspace (ex. Root Folder/parts)
     */
    public String getPath() { return path; }
    public void setPath(String s) { path = s; }

    public Collection getSubFolders() { return subFolders; }
    public void addSubFolder(IntralinkFolder folder) { subFolders.add(folder); }

    public String toString() {
        return path + subFolders;
    }

    private String name = null;
    private String path = null;
    private Collection subFolders = new Vector();
}

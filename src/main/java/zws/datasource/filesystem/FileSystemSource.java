package zws.datasource.filesystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import zws.data.Metadata;
import zws.data.MetadataBase;
import zws.datasource.DatasourceBase;
import zws.datasource.pkg.PackageSource;
import zws.datasource.pkg.PackageSourceBase;
import zws.mapping.MetadataMappingSet;
import zws.origin.Origin;
import zws.origin.OriginMaker;
import zws.replication.report.ConflictBase;
import zws.security.Authentication;
import zws.service.synchronization.SynchronizationSvc;
import zws.util.FileNameUtil;

/**
 * A datasource of the files under a root folder; each file is one Metadata
 * (name, type, folder relative to the root, size, created-on: the time it
 * was last modified).
 */
public class FileSystemSource extends DatasourceBase {

    public String getType() {
        return "filesystem";
    }

    public zws.search.SearchAgent materializeSearchAgent() {
        SearchAgent agent = new SearchAgent();
        agent.setDatasource(this);
        return agent;
    }

    public zws.search.SearchAgent materializeLatestSearchAgent() {
        return materializeSearchAgent();
    }

    public zws.search.SearchAgent materializeLatestRevSearchAgent() {
        return materializeSearchAgent();
    }

    public File getRoot() {
        return root;
    }

    public void setRoot(String path) {
        root = new File(path);
    }

    /**
     * the folder at the location, relative to the root.
     */
    public File lookupDirectory(String location) {
        return new File(root, location);
    }

    /**
     * true if a file of the name is found under the root.
     */
    public boolean contains(String name, Authentication id) throws Exception {
        return null != find(root, objectName(name));
    }

    /**
     * Depth-first search. A folder is entered but never matched by its own name, and the first
     * match in listFiles order wins. A folder that cannot be listed (null list) is skipped.
     */
    private File find(File dir, String name) {
        File[] list = dir.listFiles();
        for (int idx = 0; null != list && idx < list.length; idx++) {
            File f = list[idx].isDirectory() ? find(list[idx], name) : list[idx];
            if (null != f && name.equals(objectName(f.getName()))) {
                return f;
            }
        }
        return null;
    }

    /**
     * the Metadata of a file under the root.
     */
    public Metadata unmarshallFile(File f) throws Exception {
        MetadataBase data = new MetadataBase();
        // This is the file's folder relative to the root, as a URI path. For root /data and file
        // /data/a/b/x.prt it gives "a/b/", trimmed below to "a/b"; a file in the root gives "".
        String folder = root.getAbsoluteFile().toURI().relativize(f.getAbsoluteFile().getParentFile().toURI()).getPath();
        folder = folder.endsWith("/") ? folder.substring(0, folder.length() - 1) : folder;
        data.set(MetadataBase.NAME, objectName(f.getName()));
        data.set(TYPE, FileNameUtil.getFileNameExtension(f.getName()).toLowerCase());
        data.set(FOLDER, folder);
        data.set(SIZE, String.valueOf(f.length()));
        // File.lastModified is in milliseconds, and is 0 when the file cannot be read.
        data.set(MetadataBase.CREATED_ON, String.valueOf(f.lastModified()));
        // the unique id: created-on|folder
        String delim = Origin.delim;
        // exportBinary and findBinary read the folder back as the second field of the unique id,
        // so the order of these fields must be kept.
        data.setOrigin(OriginMaker.materialize(getDomainName() + delim + getServerName() + delim + getType() + delim + getName()
                + delim + f.lastModified() + delim + folder + delim + data.getName()));
        return data;
    }

    /**
     * copies the file of the origin into the folder and answers the copy.
     */
    public File exportBinary(Origin o, File outputDir, Authentication id) throws Exception {
        // The -1 limit keeps a trailing empty field, so a unique id of "123|" still yields folder
        // "" (the root) rather than an index error. The search then covers that folder and its
        // subfolders.
        File f = find(lookupDirectory(o.getUniqueID().split("\\" + Origin.delim, -1)[1]), objectName(o.getName()));
        if (null == f) {
            throw new java.io.FileNotFoundException(o.getName());
        }
        File copy = new File(outputDir, f.getName());
        zws.util.FileUtil.copy(f, copy);
        return copy;
    }

    /**
     * stores the binary as the file of the target's name in the root folder and answers its origin.
     */
    public Origin storeBinary(Origin target, InputStream binary, Authentication id) throws Exception {
        // The target's folder is not used: the file always lands in the root, so the answered
        // origin has folder "".
        File f = new File(root, objectName(target.getName()));
        zws.util.FileUtil.save(binary, f, true);
        return unmarshallFile(f).getOrigin();
    }

    // the package hooks
    public Metadata findMetadataForPackage(Metadata data, boolean includeHistory, Authentication id) throws Exception {
        return data;
    }

    public InputStream findBinary(Origin o, Authentication id) throws Exception {
        File f = find(lookupDirectory(o.getUniqueID().split("\\" + Origin.delim, -1)[1]), objectName(o.getName()));
        if (null == f) {
            throw new java.io.FileNotFoundException(o.getName());
        }
        return new FileInputStream(f);
    }

    protected void exportToPackage(PackageSourceBase pkg, Collection updates, boolean includeHistory, Authentication id) throws Exception {
        for (Iterator i = updates.iterator(); i.hasNext();) {
            Metadata m = findMetadataForPackage((Metadata) i.next(), includeHistory, id);
            // The binary is closed even if storing it fails, and the metadata is stored only after
            // its binary.
            InputStream binary = findBinary(m.getOrigin(), id);
            try {
                pkg.storeBinary(m.getOrigin(), binary, id);
            } finally {
                binary.close();
            }
            pkg.storeMetadata(m, id);
        }
    }

    /**
     * stores each item of the package in its folder under the root; an item whose name
     * is taken by a file that is not synchronized with its source is left out unless
     * conflicts are to be overwritten.
     *
     * @return the origins of the stored files
     */
    protected Collection importFromPackage(PackageSource pkg, Collection metadataList, MetadataMappingSet mappings, boolean lockOnImport,
            boolean overwriteConflicts, Authentication id) throws Exception {
        Collection origins = new Vector();
        for (Iterator i = metadataList.iterator(); i.hasNext();) {
            Metadata m = (Metadata) i.next();
            Origin source = m.getOrigin();
            File target = new File(lookupDirectory((null == m.get(FOLDER)) ? "" : m.get(FOLDER)), objectName(source.getName()));
            // An item is skipped only when all three hold: conflicts are not overwritten, a file
            // of its name exists anywhere under the root, and no name synchronization is recorded
            // for its source.
            if (!overwriteConflicts && !findConflicts(source.getName(), null, id).isEmpty() && SynchronizationSvc.findNameSynchronization(
                    source.getDomainName(), source.getServerName(), source.getDatasourceName(), source.getName()).isEmpty()) {
                continue;
            }
            zws.util.FileUtil.save(pkg.findBinary(source, id), target, true);
            origins.add(unmarshallFile(target).getOrigin());
        }
        return origins;
    }

    /**
     * @return a "name" conflict with the file of the name under the root, if there is one
     */
    protected Collection findConflicts(String name, PackageSourceBase pkg, Authentication id) {
        Collection conflicts = new Vector();
        // A file of the name in any folder under the root counts, not only one in the target
        // folder.
        File f = find(root, objectName(name));
        if (null != f) {
            ConflictBase conflict = new ConflictBase();
            conflict.setType("name");
            conflict.setName(name);
            try {
                conflict.setOrigin(unmarshallFile(f).getOrigin());
            } catch (Exception e) {
                e.printStackTrace();
            }
            conflicts.add(conflict);
        }
        return conflicts;
    }

    public static String TYPE = "type";
    public static String FOLDER = "folder";
    public static String SIZE = "size";

    private File root = null;
}

package zws.datasource;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.Vector;

import zws.Alert;
import zws.Server;
import zws.application.Names;
import zws.application.Properties;
import zws.bill.intralink.BillOfMaterials;
import zws.data.Metadata;
import zws.datasource.pkg.PackageSource;
import zws.datasource.pkg.PackageSourceBase;
import zws.exception.DuplicateName;
import zws.exception.InvalidConfiguration;
import zws.exception.InvalidName;
import zws.exception.NotConnected;
import zws.exception.NotEmpty;
import zws.exception.PathDoesNotExist;
import zws.exception.UnsupportedOperation;
import zws.mapping.MetadataMappingSet;
import zws.op.queue.Queue;
import zws.op.queue.QueueOp;
import zws.origin.Origin;
import zws.origin.OriginBase;
import zws.pkg.DataPackage;
import zws.pkg.DataPackageBase;
import zws.replication.report.ConflictBase;
import zws.replication.report.ConflictReport;
import zws.replication.report.ConflictReportBase;
import zws.search.SearchAgent;
import zws.security.Authentication;
import zws.service.packaging.PackagingSvc;
import zws.service.search.SearchAgentSvc;
import zws.service.synchronization.SynchronizationSvc;
import zws.util.FileNameUtil;
import zws.util.MetadataUtil;
import zws.util.Pair;
import zws.util.Quadrouplet;
import zws.util.RoutedDataBase;

/**
 * Base for all datasources. Most operations throw UnsupportedOperation with a
 * "server|datasource.method" message until a subclass overrides them. Image snapshots, packaging,
 * package import and conflict reporting are built here on top of those hooks.
 */
public abstract class DatasourceBase extends RoutedDataBase implements Datasource {

    /**
     * Returns false to match deepCopy, which always throws here.
     */
    public boolean supportsDeepCopy() {
        return false;
    }

    public abstract String getType();

    /**
     * Returns the name of the domain within which the data is encapsulated
     * within this Object.
     *
     * @return a string identifying the domain within which the data (contained
     *         within this object) resides
     */
    public String getDomainName() {
        // Read from Server, so every datasource in the process reports the same domain.
        return Server.getDomainName();
    }

    /**
     * Answer the name that identifies the <code>Server</code> instance within
     * which this <code>Object</code> is encapsulated.
     *
     * @return a string representing the name of the <code>Server</code> instance within
     *         which this <code>Object</code> is encapsulated.
     */
    public String getServerName() {
        // Read from Server, so every datasource in the process reports the same server name.
        return Server.getName();
    }

    /**
     * for a Datasource there is a distinction between the domain name and
     * server name. This is to allow processes such as replication to keep the
     * two flavors of name distinct and use the correct value for a particular
     * purpose.
     */
    public void setDomainName() {
        // Domain and server names always come from Server and cannot be set per datasource.
        throw new UnsupportedOperation("Can not set domainName for an implementation of DatasourceBase");
    }

    public void setServerName() {
        throw new UnsupportedOperation("Can not set serverName for an implementation of DatasourceBase");
    }

    /**
     * for a Datasource there is a distinction between the domain/server name
     * and the datasource name. This is to allow processes such as replication
     * to keep the two names distinct and use the correct value for a particular
     * purpose.
     */
    public final void setName(String newName) {
        // Name and datasource name are always set together and kept equal. The method is final so
        // subclasses cannot separate them.
        super.setName(newName);
        super.setDatasourceName(newName);
    }

    /**
     * Lower-casing takes precedence when both flags are set. Example: "Part.PRT" becomes
     * "part.prt" with lowerCasedFilenames, "PART.PRT" with only upperCasedFilenames, and is
     * unchanged otherwise.
     */
    public String objectName(String originalName) {
        if(lowerCasedFilenames) {
            return originalName.toLowerCase();
        } else if(upperCasedFilenames) {
            return originalName.toUpperCase();
        }

        return originalName;
    }

    public void inactivate() {
    }

    public void verifyConfiguration() throws InvalidConfiguration {
    }

    public void verifyConnection() throws NotConnected {
    }

    public final String getDescription() {
        return description;
    }

    public final void setDescription(String newDescription) {
        description = newDescription;
    }

    /**
     * provide a default username for this type of datasource. return null if
     * you wish to force the user to provide a specific value.
     */
    public String getDefaultUsername() {
        return null;
    }

    /**
     * provide a default password for this type of datasource. return null if
     * you wish to force the user to provide a specific value.
     */
    public String getDefaultPassword() {
        return null;
    }

    public abstract SearchAgent materializeSearchAgent();

    public abstract SearchAgent materializeLatestSearchAgent();

    public abstract SearchAgent materializeLatestRevSearchAgent();

    /**
     * The search agent is registered only when it exists and has a name. A duplicate agent name is
     * reported as a configuration error.
     */
    public void configure() throws InvalidConfiguration {
        SearchAgent agent = materializeSearchAgent();
        try {
            if ((null != agent) && (null != agent.getName())) {
                SearchAgentSvc.add(agent);
            }
        } catch (DuplicateName exc) {
            throw new InvalidConfiguration(exc.getMessage());
        }
    }

    /**
     * answer true if the object with the corresponding name (the alternateName field on a toolBean or
     * name for a FilemanagerBean) exists in the dataSource and id can view it
     */
    public abstract boolean contains(String name, Authentication id) throws Exception;

    public boolean contains(Origin o, Authentication id) throws Exception {
        throw new UnsupportedOperation(getServerName() + "|" + getName() + ".contains(origin, id)");
    }

    /**
     * queue the generation of an image snapshot of the persisted data.
     *
     * @param o          identifies the persisted data for which the snap-shot image is to be
     *                   generated
     * @param outputType the type of image to generate (ex. "pdf")
     * @param id         contains the identity and credentials of the person responsible for
     *                   performing the operation.
     */
    public void snapshotImage(Origin o, String outputType, String targetDatasource, Authentication id) throws Exception {

        this.objectName(o.getName());

        /*
        * Skip the request if a synchronized copy of the requested image type
        * already exists
        */
        Collection synkRecords = SynchronizationSvc.findAllSynchronizationRecords(o);

        if (null != synkRecords) {
            Iterator i = synkRecords.iterator();
            while (i.hasNext()) {
                Origin synch = (Origin) i.next();
                String ext = FileNameUtil.getFileNameExtension(synch.getName());
                if (("pdf".equalsIgnoreCase(outputType)) && ("pdf".equalsIgnoreCase(ext))) {
                    return;
                } else if ((outputType.toLowerCase().startsWith("hpg")) && (("hpg".equalsIgnoreCase(ext)) || ("hpgl".equalsIgnoreCase(ext)))) {
                    return;
                } else if ((("iges".equalsIgnoreCase(outputType)) || ("igs".equalsIgnoreCase(outputType))) && (("iges".equalsIgnoreCase(ext)) || ("igs".equalsIgnoreCase(ext)))) {
                    return;
                } else if (("cgm".equalsIgnoreCase(outputType)) && ("cgm".equalsIgnoreCase(ext))) {
                    return;
                } else if (("idf".equalsIgnoreCase(outputType)) && ("idf".equalsIgnoreCase(ext))) {
                    return;
                }
            }
        }

        //queue the actual image snapshot generation
        Quadrouplet q = new Quadrouplet(o, outputType, targetDatasource, id);
        this.getSnapshotQueue().add(q);
    }

    /**
     * This default always throws. When reached from the snapshot queue, the error becomes an
     * alert.
     */
    protected void makeImageSnapshot(Origin o, String outputType, String targetDatasource, Authentication id) throws Exception {
        throw new UnsupportedOperation(getServerName() + "|" + getName() + ".snapshotImage(origin, outputType, id)");
    }

    /**
     * returns a Collection populated with instances of Pair. Each pair consists
     * of an Origin and a string that represents the image type (ex: "pdf"). The
     * Collection returned will contain one pair for each of the image snapshot
     * requests currently holding in the snapshot queue.
     *
     * @return a collection populated with a Pair for each image-snapshot
     *         request currently in the snapshot queue.
     */
    public Collection getQueuedSnapshots() {
        // Returns a new Vector holding only the origin and output type of each queued request. The
        // result is empty, not null, when the queue reports no contents.
        Collection c = new Vector();
        Collection queue = this.getSnapshotQueue().getQueue();
        if (null == queue) {
            return c;
        }
        Iterator i = queue.iterator();
        while (i.hasNext()) {
            Quadrouplet q = (Quadrouplet) i.next();
            Pair p = new Pair(q.getObject0(), q.getObject1());
            c.add(p);
        }
        return c;
    }

    private Queue snapshotQueue = null;

    /**
     * shared queue objects for storing image snapshot request parameters
     */
    private synchronized Queue getSnapshotQueue() {
        if (null == this.snapshotQueue) {
            this.snapshotQueue = new Queue(new ImageSnapshotOp());
        }
        return this.snapshotQueue;
    }

    /**
     * This is a non-static inner class, so it can call the enclosing datasource's
     * makeImageSnapshot.
     */
    private class ImageSnapshotOp extends QueueOp {
        //constructor
        private ImageSnapshotOp() {
            super();
        }

        /**
         * The cast holds because snapshotImage is the only method that adds to this private queue,
         * and it only adds Quadrouplets.
         */
        public void processNext(Object originID) throws Exception {
            this.processNext((Quadrouplet) originID);
        }

        public void processNext(Quadrouplet originTypeID) throws Exception {
            try {
                Origin o = (Origin) originTypeID.getObject0();
                String outputType = (String) originTypeID.getObject1();
                String targetDatasource = (String) originTypeID.getObject2();
                Authentication id = (Authentication) originTypeID.getObject3();
                makeImageSnapshot(o, outputType, targetDatasource, id);
            } catch (Exception e) {
                String msg = "Could not generate image snapshot: " + Names.NEW_LINE;
                msg += originTypeID.getObject0() + Names.NEW_LINE;
                msg += originTypeID.getObject1() + Names.NEW_LINE;
                msg += originTypeID.getObject2() + Names.NEW_LINE;
                msg += originTypeID.getObject3() + Names.NEW_LINE;
                Alert.notify("Failed To Generate Image Snapshot", msg);
            }
        }

        public void inactivate() {
        }
    }

    public Origin lookupOrigin(String uid, Authentication id) throws Exception {
        throw new UnsupportedOperation(getServerName() + "|" + getName() + ".lookupOrigin(uid, id)");
    }

    public boolean mayHaveSubComponents(Metadata data) {
        return false;
    }

    public Metadata bindAsStoredSubComponents(Origin o) throws Exception {
        throw new UnsupportedOperation(getServerName() + "|" + getName() + ".contains(origin, id)");
    }

    public Metadata bindLatestSubComponents(Origin o) throws Exception {
        throw new UnsupportedOperation(getServerName() + "|" + getName() + ".contains(origin, id)");
    }

    public Metadata bindSubComponents(Origin o, boolean asStored) throws Exception {
        throw new UnsupportedOperation(getServerName() + "|" + getName() + ".contains(origin, id)");
    }

    public void bindFirstLevelSubComponents(Metadata parent, boolean asStored) throws Exception {
        throw new UnsupportedOperation(getServerName() + "|" + getName() + ".contains(origin, id)");
    }

    public Collection findAsStoredSubComponents(Metadata data) throws Exception {
        throw new UnsupportedOperation(getServerName() + "|" + getName() + ".contains(origin, id)");
    }

    public Collection findLatestSubComponents(Metadata data) throws Exception {
        throw new UnsupportedOperation(getServerName() + "|" + getName() + ".contains(origin, id)");
    }

    public BillOfMaterials getAsStoredBill(Origin origin) throws Exception {
        throw new UnsupportedOperation(getServerName() + "|" + getName() + ".contains(origin, id)");
    }

    public BillOfMaterials getLatestBill(Origin origin) throws Exception {
        throw new UnsupportedOperation(getServerName() + "|" + getName() + ".contains(origin, id)");
    }

    public BillOfMaterials getBill(Origin origin, boolean asStored) throws Exception {
        throw new UnsupportedOperation(getServerName() + "|" + getName() + ".contains(origin, id)");
    }

    public boolean hasChildren(Origin o, Authentication id) throws Exception {
        throw new UnsupportedOperation(getServerName() + "|" + getName() + ".hasChildren(origin, id)");
    }

    public Metadata find(Origin o, Authentication id) throws Exception {
        throw new UnsupportedOperation(getServerName() + "|" + getName() + ".find(origin, id)");
    }

    public Metadata findLatest(String name, Authentication id) throws Exception {
        throw new UnsupportedOperation(getServerName() + "|" + getName() + ".find(origin, id)");
    }

    public void deleteFromRepository(String name, Authentication id) throws Exception {
        throw new UnsupportedOperation(getServerName() + "|" + getName() + ".deleteFromRepository(name, id)");
    }

    public void deleteVersionFromRepository(Origin o, Authentication id) throws Exception {
        throw new UnsupportedOperation(getServerName() + "|" + getName() + ".deleteVersionFromRepository(origin, id)");
    }

    public InputStream findBinary(Origin o, Authentication id) throws Exception {
        throw new UnsupportedOperation(getServerName() + "|" + getName() + ".deleteVersionFromRepository(origin, id)");
    }

    public InputStream findBinary(Origin o, boolean cleanup, Authentication id) throws Exception {
        throw new UnsupportedOperation(getServerName() + "|" + getName() + ".deleteVersionFromRepository(origin, id)");
    }

    public long getBinaryLength(Origin o, Authentication id) throws Exception {
        throw new UnsupportedOperation(getServerName() + "|" + getName() + ".getBinaryLength(origin, id) ");
    }

    public File exportBinary(Origin o, File outputDir, Authentication id) throws Exception {
        throw new UnsupportedOperation(getServerName() + "|" + getName() + ".exportBinary(origin, id)");
    }

    public void addMetadata(Metadata data, Authentication id) throws Exception {
        throw new UnsupportedOperation(getServerName() + "|" + getName() + ".add(metadata, id)");
    }

    public void updateMetadata(Metadata data, Authentication id) throws Exception {
        throw new UnsupportedOperation(getServerName() + "|" + getName() + ".update(metadata, id)");
    }

    public void storeMetadata(Metadata data, Authentication id) throws Exception {
        throw new UnsupportedOperation(getServerName() + "|" + getName() + ".store(metadata, id)");
    }

    public Origin storeBinary(Origin target, InputStream binary, Authentication id) throws Exception {
        throw new UnsupportedOperation(getServerName() + "|" + getName() + ".(origin, binary, len, id)");
    }

    public Origin addBinary(Origin target, InputStream binary, Authentication id) throws Exception {
        throw new UnsupportedOperation(getServerName() + "|" + getName() + ".addBinary(origin, binary, len, id)");
    }

    public Origin updateBinary(Origin target, InputStream binary, Authentication id) throws Exception {
        throw new UnsupportedOperation(getServerName() + "|" + getName() + ".updateBinary(origin, binary, len, id)");
    }

    public Collection listNames(Authentication id) throws Exception {
        throw new UnsupportedOperation(getServerName() + "|" + getName() + ".listNames()");
    }

    protected void exportToPackage(PackageSourceBase pkg, Collection updates, boolean includeHistory, Authentication id) throws Exception {
        throw new UnsupportedOperation(getServerName() + "|" + getName() + ".exportToPackage()");
    }

    /**
     * Defaults to as-stored. The setter accepts any string.
     */
    private String replicationDependencyConfiguration = DatasourceBase.AS_STORED;

    public String getReplicationDependencyConfiguration() {
        return replicationDependencyConfiguration;
    }

    public void setReplicationDependencyConfiguration(String s) {
        replicationDependencyConfiguration = s;
    }

    /**
     * Returns null and builds no package when updates is null or empty. Otherwise the package is
     * cleared, filled by exportToPackage and tarballed. The returned DataPackage only names it by
     * this server's domain, server and the package name.
     */
    public DataPackage createDesignPackage(String pkgName, Collection updates, String tarballName, boolean includeHistory, Authentication id) throws Exception {
        if ((null != updates) && (updates.size() >= 1)) {
            PackageSourceBase pkg = new PackageSourceBase();
            pkg.setName(pkgName);
            pkg.clear();

            exportToPackage(pkg, updates, includeHistory, id);

            pkg.tarball(tarballName);
            DataPackageBase dPkg = new DataPackageBase();
            dPkg.setDomainName(Server.getDomainName());
            dPkg.setServerName(Server.getName());
            dPkg.setName(pkgName);
            return dPkg;
        } else {
            return null;
        }
    }

    /*
    * previous implementation of createDesignPackage(...)
     */
    public DataPackage createDesignPackage_old(String pkgName, Collection updates, String tarballName, boolean includeHistory, Authentication id) throws Exception {
        PackageSourceBase pkg = new PackageSourceBase();
        pkg.setName(pkgName);
        pkg.clear();

        if ((null != updates) && (updates.size() >= 1)) {
            Iterator i = updates.iterator();
            while (i.hasNext()) {
                Metadata m = (Metadata) i.next();
                InputStream stream = null;
                try {
                    //fetch binary before metadata
                    stream = this.findBinaryForPackage(m, false, id);

                    m = this.findMetadataForPackage(m, includeHistory, id);

                    pkg.storeBinary(m.getOrigin(), stream, id);
                    stream.close();

                    pkg.storeMetadata(m, null);
                    // cleanUp is reached only after the item's binary and metadata are both
                    // stored.
                    this.cleanUp(m, id);
                } catch (Exception e) {
                    if (null != stream) {
                        stream.close();
                    }
                    throw e;
                }
            }
            pkg.tarball(tarballName);
            DataPackageBase dPkg = new DataPackageBase();
            dPkg.setDomainName(Server.getDomainName());
            dPkg.setServerName(Server.getName());
            dPkg.setName(pkgName);
            return dPkg;
        } else {
            return null;
        }
    }

    /**
     * The package is named and cleared even when updates is empty; the method then returns null
     * without tarballing.
     */
    public DataPackage createPackage(String pkgName, Collection updates, String tarballName, boolean includeHistory, Authentication id) throws Exception {
        PackageSourceBase pkg = new PackageSourceBase();
        pkg.setName(pkgName);
        pkg.clear();

        if ((null != updates) && (updates.size() >= 1)) {
            Iterator i = updates.iterator();
            while (i.hasNext()) {
                Metadata m = (Metadata) i.next();
                InputStream stream = null;
                try {
                    //fetch binary before metadata
                    stream = this.findBinaryForPackage(m, id);

                    // m is replaced by the metadata returned for packaging, and its origin is the
                    // one the binary is stored under.
                    m = this.findMetadataForPackage(m, includeHistory, id);
                    pkg.storeBinary(m.getOrigin(), stream, id);
                    stream.close();

                    pkg.storeMetadata(m, null);
                    // cleanUp runs only after both the binary and the metadata of an item are
                    // stored.
                    this.cleanUp(m, id);
                } catch (Exception e) {
                    if (null != stream) {
                        stream.close();
                    }
                    throw e;
                }
            }
            pkg.tarball(tarballName);
            DataPackageBase dPkg = new DataPackageBase();
            dPkg.setDomainName(Server.getDomainName());
            dPkg.setServerName(Server.getName());
            dPkg.setName(pkgName);
            return dPkg;
        } else {
            return null;
        }
    }

    /**
     * Packaging reads the binary through the metadata's origin. Subclasses can override this to
     * fetch it differently.
     */
    public InputStream findBinaryForPackage(Metadata data, Authentication id) throws Exception {
        return findBinary(data.getOrigin(), id);
    }

    public InputStream findBinaryForPackage(Metadata data, boolean cleanup, Authentication id) throws Exception {
        return findBinary(data.getOrigin(), cleanup, id);
    }

    public abstract Metadata findMetadataForPackage(Metadata data, boolean includeHistory, Authentication id)
            throws Exception;

    public void cleanUp(Metadata data, Authentication id) throws Exception {
    }

    protected Collection importFromPackage(PackageSource pkg, Collection metadataList, MetadataMappingSet mappings, boolean lockOnImport, boolean overwriteConflicts, Authentication id)
            throws Exception {
        throw new UnsupportedOperation(getServerName() + "|" + getName() + ".importFromPackage(pkg, metadata, mapping, id)");

    }

    /**
     * Nothing is copied. Each package item is mapped to the same origin rebased onto this
     * datasource. A null or empty list gives an empty collection, and items whose corresponding
     * origin is null are left out.
     */
    protected Collection synchronizeFromPackage(PackageSource pkg, Collection metadataList, MetadataMappingSet mappings, Authentication id)
            throws Exception {
        Collection origins = new Vector();

        if ((metadataList == null) || (metadataList.size() == 0)) {
            return origins;
        }

        Iterator i = metadataList.iterator();
        while (i.hasNext()) {
            Origin source = ((Metadata) i.next()).getOrigin();
            Origin target = this.findCorrespondingOrigin(source);
            if (null != target) {
                origins.add(target);
            }
        }

        return origins;
    }

    /**
     * Only domain, server and datasource names are replaced; the name is kept. Example: "a.prt"
     * from dom1.srv1.ds1 becomes "a.prt" on this datasource's domain, server and name. The cast
     * requires copy() to return an OriginBase.
     */
    protected Origin findCorrespondingOrigin(Origin o) {
        OriginBase origin = (OriginBase) o.copy();
        origin.setDomainName(this.getDomainName());
        origin.setServerName(this.getServerName());
        origin.setDatasourceName(this.getName());
        return origin;
    }

    public boolean containsBinary(Origin o, Authentication id) throws Exception {
        throw new UnsupportedOperation(getServerName() + "|" + getName() + ".containsBinary(origin)");
    }

    /**
     * build a report of the conflicts found for the root components of the
     * specified package that are not already synchronized by name
     */
    public ConflictReport reportConflicts(DataPackage dPkg, Authentication id) throws Exception {

        // Only root components are checked, in chronological bucket order. Any item that already
        // has a name synchronization is skipped. Unlike the load methods, this does not call
        // PackagingSvc.retrievePackage, so the package must already be available to
        // unpackTarballs.
        System.gc();
        ConflictReportBase report = new ConflictReportBase();

        PackagingSvc.unpackTarballs();
        PackageSourceBase pkg = new PackageSourceBase();
        pkg.setName(dPkg.getName());

        SortedMap<String, List> toImport = MetadataUtil.organizeChronologically(pkg.listRootComponents(id));
        Iterator<List> i = toImport.values().iterator();
        List bucket = null;
        while (i.hasNext()) {
            bucket = i.next();
            for (Iterator j = bucket.iterator(); j.hasNext(); ) {
                Metadata m = (Metadata) j.next();
                Origin source = m.getOrigin();

                Collection synkRecords = SynchronizationSvc.findNameSynchronization(source.getDomainName(), source.getServerName(), source.getDatasourceName(), source.getName());
                if (null != synkRecords && synkRecords.size() > 0) {
                    continue;
                }

                Collection conflicts = this.findConflicts(source.getName(), pkg, id);
                if ((null != conflicts) && (conflicts.size() > 0)) {
                    report.addAll(conflicts);
                }
            }
        }

        // When nothing conflicts, a single "no-conflicts" entry is added, so the returned report
        // is never empty.
        if (report.getConflicts().isEmpty()) {
            ConflictBase conflict = new ConflictBase();
            conflict.setType("no-conflicts");
            report.add(conflict);
        }

        return report;
    }

    protected Collection findConflicts(String name, PackageSourceBase pkg, Authentication id) {
        throw new UnsupportedOperation("findConflicts(name, pkg, id);");
    }

    /**
     * Save changes present in the specified package to the tool (database or
     * application) represented by this datasource.
     * <p/>
     * A collection of synchronization records is returned by this method
     * where each element in the collection corresponds to the data that was
     * imported and persisted as part of the process.
     *
     * @param dPkg            the object that identifies the tarball or zip archive that is to be
     *                        imported.
     * @param mappings        contains a mapping of Metadata to modify as it is
     *                        transformed and stored in the respective context.
     * @param lockOnImport    specify whether or not the imported data should automatically
     *                        be locked in the persisted Datasource
     * @param overwriteIfSame specify whether or not any package items that possess the same
     *                        name within the datasource should be overwritten or simply not imported.
     * @param id              the identity and credentials of the person responsible for modifying
     *                        the datasource
     * @return a collection of synchronization records for all items that were
     *         imported into the datasource
     * @throws Exception if the import fails and the configuration requires stopping on error
     */
    public Collection importDesignPackage(DataPackage dPkg, MetadataMappingSet mappings, boolean lockOnImport, boolean overwriteIfSame, Authentication id) throws Exception {
        return this.loadDesignPackage(dPkg, mappings, false, lockOnImport, overwriteIfSame, id);
    }

    public Collection importPackage(DataPackage dPkg, MetadataMappingSet mappings, boolean lockOnImport, Authentication id) throws Exception {
        return this.loadPackage(dPkg, mappings, false, lockOnImport, id);
    }

    public Collection synchronizePackage(DataPackage dPkg, MetadataMappingSet mappings, boolean lockOnImport, Authentication id) throws Exception {
        return this.loadPackage(dPkg, mappings, true, lockOnImport, id);
    }

    /**
     * Unlike loadPackage, this imports every package item in a single batch with no chronological
     * ordering. It is the only path that passes forceOverwrite through to importFromPackage.
     */
    protected Collection loadDesignPackage(DataPackage dPkg, MetadataMappingSet mappings, boolean justSynchronize, boolean lockOnImport, boolean forceOverwrite, Authentication id)
            throws Exception {
        System.gc();

        String stop = null;

        PackagingSvc.retrievePackage(dPkg);
        PackagingSvc.unpackTarballs();
        PackageSourceBase pkg = new PackageSourceBase();
        pkg.setName(dPkg.getName());

        //the collection of SynchronizationRecord objects that are established
        // and returned to the invoker.
        Collection syncRecords = new Vector();
        Collection packageItems = pkg.listComponents(id);

        if (packageItems.isEmpty()) {
            return syncRecords;
        }

        //this map must include ALL Metadata objects, where the key is the name
        // and the value is the Origin of the package item
        Map sources = new HashMap();

        //the package items to import; cleared once the import is done
        List bucket = new ArrayList();
        bucket.addAll(packageItems);

        for (Iterator j = bucket.iterator(); j.hasNext(); ) {
            Metadata m = (Metadata) j.next();

            Origin source = m.getOrigin();
            // Keys are lower-cased, so names that differ only in case collide and the last item
            // read wins. Targets are matched back to sources by the same lower-cased name, so a
            // target must keep its source's name (findCorrespondingOrigin does).
            sources.put(source.getName().toLowerCase(), source);

            //skip items already synchronized to this datasource
            if (SynchronizationSvc.isSynchronizedToDatasource(source, this) || SynchronizationSvc.isIndirectlySynchronizedToDatasource(source, this)) {
                // The removal works on the ArrayList copy, so the collection returned by
                // listComponents is left unchanged.
                j.remove();
                continue;
            }
        }

        try {
            Collection targets;

            if (justSynchronize) {
                targets = this.synchronizeFromPackage(pkg, bucket, mappings, id);
            } else {
                targets = this.importFromPackage(pkg, bucket, mappings, lockOnImport, forceOverwrite, id);
            }

            for (Iterator j = targets.iterator(); j.hasNext(); ) {
                Origin target = (Origin) j.next();
                // The source found here is used without a null check when the message is built
                // below.
                Origin source = (Origin) sources.get(target.getName().toLowerCase());
                syncRecords.add(SynchronizationSvc.record(source, target));
            }

            String DOT = ".";
            String msg = "package: " + pkg.getName() + Names.NEW_LINE;

            msg += "target: " + this.getDomainName() + DOT + this.getServerName() + DOT + this.getName() + Names.NEW_LINE;

            // An alert is sent even when nothing was transferred, so every completed import
            // produces a notification.
            if (targets.size() == 0) {
                msg += "No files were transfered." + Names.NEW_LINE;
                String subject = "IER NO UPDATES: Transfered 0 Files To " + this.getName();
                this.alert(subject, msg, id);
            } else {
                for (Iterator j = targets.iterator(); j.hasNext(); ) {
                    Origin target = (Origin) j.next();
                    Origin source = (Origin) sources.get(target.getName().toLowerCase());
                    msg += " + " + target.getUniqueIDDisplay() + "==" + source.getUniqueIDDisplay() + Names.NEW_LINE;
                }
                msg += Names.NEW_LINE;

                if (targets.size() == 1) {
                    String subject = "IER UPDATES: Transfered 1 File To " + this.getName();
                    this.alert(subject, msg, id);
                } else {
                    String subject = "IER UPDATES: Transfered " + targets.size() + " Files To " + this.getName();
                    this.alert(subject, msg, id);
                }
            }
            bucket.clear();
            System.gc();
        } catch (Exception e) {
            //rethrow unless configured not to stop on error
            stop = Properties.get(Names.STOP_PACKAGE_IMPORT_ON_ERROR);
            if (!"false".equalsIgnoreCase(stop)) {
                stop = "true";
            }
            boolean stopOnError = "true".equalsIgnoreCase(stop);
            if (stopOnError) {
                throw e;
            } else {
                e.printStackTrace();
            }
        }
        return syncRecords;
    }

    /**
     * The message gets a separator line and the caller's identity, written from id's string form.
     */
    protected void alert(String subject, String message, Authentication id) {
        String msg = message + Names.NEW_LINE;
        msg += Names.NEW_LINE + Names.NEW_LINE + "________________________________________" + Names.NEW_LINE;
        msg += "User: " + id;
        Alert.notify(subject, msg);
    }

    /**
     * Imports the package one date bucket at a time, in the SortedMap's key order from
     * MetadataUtil.organizeChronologically. Each bucket gets its own import call, its own sync
     * records and its own alert. importFromPackage is always called with overwriteConflicts set to
     * false here.
     */
    protected Collection loadPackage(DataPackage dPkg, MetadataMappingSet mappings, boolean justSynchronize, boolean lockOnImport, Authentication id)
            throws Exception {
        System.gc();

        String stop = null;

        PackagingSvc.retrievePackage(dPkg);
        PackagingSvc.unpackTarballs();
        PackageSourceBase pkg = new PackageSourceBase();
        pkg.setName(dPkg.getName());

        //the collection of SynchronizationRecord objects that are established
        // and returned to the invoker.
        Collection syncRecords = new Vector();

        SortedMap toImport = MetadataUtil.organizeChronologically(pkg.listComponents(id));

        if (toImport.isEmpty()) {
            return syncRecords;
        }

        //this map must include ALL Metadata objects, where the key is the name
        // and the value is the Origin of the package item
        Map sources = new HashMap();
        // Sources are added one date bucket at a time, so the targets of a bucket can only be
        // matched to items from that bucket or an earlier one. Skipped, already synchronized items
        // are still added, so a name lookup still finds them.
        for (Iterator i = toImport.values().iterator(); i.hasNext(); ) {
            //the list containing all Metadata objects for a particular date; cleared
            // once its items have been imported
            List bucket = (List) i.next();
            for (Iterator j = bucket.iterator(); j.hasNext(); ) {
                Metadata m = (Metadata) j.next();

                Origin source = m.getOrigin();
                sources.put(source.getName().toLowerCase(), source);

                //skip items already synchronized to this datasource
                if (SynchronizationSvc.isSynchronizedToDatasource(source, this) || SynchronizationSvc.isIndirectlySynchronizedToDatasource(source, this)) {
                    // This removes the item from the list held inside toImport, so the later
                    // bucket.clear() also empties that map entry.
                    j.remove();
                    continue;
                }
            }

            try {
                Collection targets;

                if (justSynchronize) {
                    targets = this.synchronizeFromPackage(pkg, bucket, mappings, id);
                } else {
                    targets = this.importFromPackage(pkg, bucket, mappings, lockOnImport, false, id);
                }

                for (Iterator j = targets.iterator(); j.hasNext(); ) {
                    Origin target = (Origin) j.next();
                    Origin source = (Origin) sources.get(target.getName().toLowerCase());
                    syncRecords.add(SynchronizationSvc.record(source, target));
                }

                String DOT = ".";
                String msg = "package: " + pkg.getName() + Names.NEW_LINE;

                msg += "target: " + this.getDomainName() + DOT + this.getServerName() + DOT + this.getName() + Names.NEW_LINE;

                if (targets.size() == 0) {
                    msg += "No files were transfered." + Names.NEW_LINE;
                    String subject = "IER NO UPDATES: Transfered 0 Files To " + this.getName();
                    this.alert(subject, msg, id);
                } else {
                    for (Iterator j = targets.iterator(); j.hasNext(); ) {
                        Origin target = (Origin) j.next();
                        Origin source = (Origin) sources.get(target.getName().toLowerCase());
                        msg += " + " + target.getUniqueIDDisplay() + "==" + source.getUniqueIDDisplay() + Names.NEW_LINE;
                    }
                    msg += Names.NEW_LINE;

                    if (targets.size() == 1) {
                        String subject = "IER UPDATES: Transfered 1 File To " + this.getName();
                        this.alert(subject, msg, id);
                    } else {
                        String subject = "IER UPDATES: Transfered " + targets.size() + " Files To " + this.getName();
                        this.alert(subject, msg, id);
                    }
                }
                bucket.clear();
                System.gc();
            } catch (Exception e) {
                //rethrow unless configured not to stop on error
                stop = Properties.get(Names.STOP_PACKAGE_IMPORT_ON_ERROR);
                if (!"false".equalsIgnoreCase(stop)) {
                    stop = "true";
                }
                boolean stopOnError = "true".equalsIgnoreCase(stop);
                if (stopOnError) {
                    throw e;
                } else {
                    e.printStackTrace();
                }
            }
        }

        return syncRecords;
    }

    /**
     * checks the specified resource (the resource must have been previously
     * checked out): removes the resource from the scope of the transaction; the
     * Locking mechanisms associated with this Origin are hereby modified. The
     * metadata that was referenced internally as part of the Resource that is
     * checked in, are applied to the corresponding entity managed by the
     * system.
     *
     * @param o             identifies the data to update with the specified (and vetted & verified)
     *                      information that was also embedded in the Metadata instance passed into
     *                      the update method
     * @param workspaceName identifies the name of the workspace from which Resource data will
     *                      be retrieved and used for updating the metadata and binary data of this
     *                      resource
     * @param deleteFile    specifes whether or not to delete the physical resource from the
     *                      directory
     * @param id            contains the identity and credentials of the person responsible for
     *                      performing the operation.
     */
    public void checkin(Origin o, String workspaceName, boolean deleteFile, Authentication id) throws Exception {
        throw new UnsupportedOperation(getServerName() + "|" + getName() + ".checkin(origin, workspaceName, deleteFile, id)");
    }

    public void checkin(String workspaceName, boolean deleteFiles, Authentication id) throws Exception {
        throw new UnsupportedOperation(getServerName() + "|" + getName() + ".checkin(workspaceName, deleteFiles, id)");
    }

    public void checkinUpdate(Origin o, String workspaceName, Authentication id) throws Exception {
        throw new UnsupportedOperation(getServerName() + "|" + getName() + ".checkinUpdate(origin, workspaceName, id)");
    }

    public void checkinUpdate(String workspaceName, Authentication id) throws Exception {
        throw new UnsupportedOperation(getServerName() + "|" + getName() + ".checkinUpdate(workspaceName, id)");
    }

    /**
     * meant to be used to obtain a Resource from this DataStore and place the
     * corresponding physical resource in the specifed workspace. It creates a
     * resource if one does not already exist, or updates an existing resource
     * that was previously checked out from this DataSource with the specified
     * name.
     *
     * @param o             identifies the metadata contained within the checked out resource
     *                      that is NOT to be modified by this method.
     * @param workspaceName identifies the name of the workspace from which Resource data will
     *                      be retrieved and used for updating the metadata and binary data of this
     *                      resource
     * @param id            contains the identity and credentials of the person responsible for
     *                      performing the operation.
     */
    public void checkout(Origin o, String workspaceName, Authentication id) throws Exception {
        throw new UnsupportedOperation(getServerName() + "|" + getName() + ".checkout(origin, workspaceName, id)");
    }

    /**
     * meant to be used to obtain a Resource from this DataStore and place the
     * corresponding physical resource in the specifed workspace without locking
     * or associating the Resource with the specified.
     *
     * @param o             identifies the metadata contained within the checked out resource
     *                      that is NOT to be modified by this method.
     * @param workspaceName identifies the name of the workspace from which Resource data will
     *                      be retrieved and used for updating the metadata and binary data of this
     *                      resource
     * @param id            contains the identity and credentials of the person responsible for
     *                      performing the operation.
     */
    public void getCopy(Origin o, String workspaceName, Authentication id) throws Exception {
        throw new UnsupportedOperation(getServerName() + "|" + getName() + ".getCopy(origin, workspaceName, id)");
    }

    public void lock(Origin o, Authentication id) throws Exception {
        throw new UnsupportedOperation(getServerName() + "|" + getName() + ".lock(origin, id)");
    }

    public void unlock(Origin o, Authentication id) throws Exception {
        throw new UnsupportedOperation(getServerName() + "|" + getName() + ".unlock(origin, id)");
    }

    public void link(Origin source, Origin target, Authentication id) throws Exception {
        throw new UnsupportedOperation(getServerName() + "|" + getName() + ".link(source, target, id)");
    }

    public void unlink(Origin source, Origin target, Authentication id) throws Exception {
        throw new UnsupportedOperation(getServerName() + "|" + getName() + ".unlink(source, target, id)");
    }

    public Collection listComponents(Authentication id) throws PathDoesNotExist, Exception {
        throw new UnsupportedOperation(getServerName() + "|" + getName() + ".listComponents(id)");
    }

    public Collection listComponents(String path, Authentication id) throws PathDoesNotExist, Exception {
        throw new UnsupportedOperation(getServerName() + "|" + getName() + ".listComponents(path, id)");
    }

    public Collection listComponents(String path, boolean recursively, Authentication id) throws PathDoesNotExist, Exception {
        throw new UnsupportedOperation(getServerName() + "|" + getName() + ".listComponents(path, id)");
    }

    public Collection listSubFolders(String path, boolean recursive, Authentication id) throws PathDoesNotExist, Exception {
        throw new UnsupportedOperation(getServerName() + "|" + getName() + ".listSubFolders(path, recursive, id)");
    }

    public Collection getFolderListing(String path, boolean recursive, Authentication id) throws PathDoesNotExist, Exception {
        throw new UnsupportedOperation(getServerName() + "|" + getName() + ".getFolderListing(path, ecursive, id)");
    }

    public void createFolder(String name, String path, Authentication id) throws InvalidName, PathDoesNotExist, DuplicateName, Exception {
        throw new UnsupportedOperation(getServerName() + "|" + getName() + ".createFolder(name, path, id) ");
    }

    public void deleteFolder(String path, Authentication id) throws PathDoesNotExist, NotEmpty, Exception {
        throw new UnsupportedOperation(getServerName() + "|" + getName() + ".deleteFolder(path, id) ");
    }

    /**
     * datasources are shared; returns this instance.
     *
     * @return this instance.
     */
    public final Object copy() {
        // Datasources are shared, so copying returns the same instance. The method is final so
        // subclasses cannot change it.
        return this;
    }

    /**
     * datasources are shared; returns this instance.
     *
     * @return this instance.
     */
    public Object shallowCopy() {
        // Unlike copy(), this can be overridden.
        return this;
    }

    /**
     * not supported by this implementation.
     */
    public Object deepCopy() {
        throw new UnsupportedOperation("deepCopy", "use shallowCopy() or an implementation that supports deepCopy()");
    }

    /**
     * returns the configured data directory, creating it if it does not exist.
     *
     * @return a reference to the data directory
     */
    public File getDataPath() {
        File f = new File(Properties.get(Names.DATA_DIR));
        if (!f.exists()) {
            f.mkdirs();
        }
        return f;
    }

    public File getDataPath(String subDir) {
        // Example: a DATA_DIR of "/data", a separator of "/" and subDir "pkg" give "/data/pkg".
        // The directory is created if it is missing.
        File f = new File(Properties.get(Names.DATA_DIR) + Names.PATH_SEPARATOR + subDir);
        if (!f.exists()) {
            f.mkdirs();
        }
        return f;
    }

    public File getDataPathToFile(String subDir, String filename) {
        // The subdirectory is created if needed; the file itself is not.
        File f = this.getDataPath(subDir);
        return new File(f, filename);
    }

    private static String findLocalPath(String location) {
        return Properties.get(Names.LOCAL_DIR) + Names.PATH_SEPARATOR + location;
    }

    private static String findLocalPath(String location, String filename) {
        return Properties.get(Names.LOCAL_DIR) + Names.PATH_SEPARATOR + location + Names.PATH_SEPARATOR + filename;
    }

    public boolean getUpperCasedFilenames() {
        return upperCasedFilenames;
    }

    public void setUpperCasedFilenames(boolean b) {
        this.upperCasedFilenames = b;
    }

    public boolean getLowerCasedFilenames() {
        return lowerCasedFilenames;
    }

    public void setLowerCasedFilenames(boolean b) {
        this.lowerCasedFilenames = b;
    }

    private boolean upperCasedFilenames = false;
    private boolean lowerCasedFilenames = false;

    private String description = null;

    /**
     * These are the two values expected for replicationDependencyConfiguration.
     */
    public static String AS_STORED = "as-stored";
    public static String LATEST = "latest";

    //the instance count
    protected static long count;

    /**
     * returns the next instance count that is to be assigned
     *
     * @return the next count that is to be assigned to the particular instance
     *         that is requesting the integer count
     */
    protected static synchronized long getNewCount() {
        // Post-increment: each caller gets the current count, and the counter then advances.
        // Synchronizing on the class keeps two callers from receiving the same value through this
        // method.
        return count++;
    }

    protected HashMap schema = new HashMap();
}

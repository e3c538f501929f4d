/*
 * Declares what the node needs from a datasource. That is its name and type, configuration, three
 * search agents, sub-component binding and binary export. It also covers package creation, import,
 * synchronization and conflict reporting. Every export, package, import, synchronization and
 * conflict method takes an Authentication for the caller. bindFirstLevelSubComponents takes none,
 * and neither do the name, configuration or search-agent methods.
 */
package zws.datasource;

import java.io.File;
import java.util.Collection;

import zws.data.Metadata;
import zws.exception.InvalidConfiguration;
import zws.mapping.MetadataMappingSet;
import zws.origin.Origin;
import zws.pkg.DataPackage;
import zws.replication.report.ConflictReport;
import zws.search.SearchAgent;
import zws.security.Authentication;

/**
 * A named store of data (a file system, a SQL table, Pro/INTRALINK, Agile)
 * that a node searches, exports and imports packages to and from.
 */
public interface Datasource {

    public String getName();

    public String getType();

    public void configure() throws InvalidConfiguration;

    public SearchAgent materializeSearchAgent();

    public SearchAgent materializeLatestSearchAgent();

    public SearchAgent materializeLatestRevSearchAgent();

    public String getReplicationDependencyConfiguration();

    public boolean mayHaveSubComponents(Metadata data);

    public void bindFirstLevelSubComponents(Metadata parent, boolean asStored) throws Exception;

    public File exportBinary(Origin o, File outputDir, Authentication id) throws Exception;

    /**
     * Takes the same parameters as createPackage and likewise returns a DataPackage.
     */
    public DataPackage createDesignPackage(String pkgName, Collection updates, String tarballName, boolean includeHistory, Authentication id) throws Exception;

    public DataPackage createPackage(String pkgName, Collection updates, String tarballName, boolean includeHistory, Authentication id) throws Exception;

    /**
     * Differs from importPackage only by the extra overwriteIfSame flag, and both return a
     * Collection.
     */
    public Collection importDesignPackage(DataPackage dPkg, MetadataMappingSet mappings, boolean lockOnImport, boolean overwriteIfSame, Authentication id) throws Exception;

    public Collection importPackage(DataPackage dPkg, MetadataMappingSet mappings, boolean lockOnImport, Authentication id) throws Exception;

    /**
     * Has the same parameters and return type as importPackage.
     */
    public Collection synchronizePackage(DataPackage dPkg, MetadataMappingSet mappings, boolean lockOnImport, Authentication id) throws Exception;

    /**
     * Returns a ConflictReport built from a DataPackage, without any mappings or lock flag.
     */
    public ConflictReport reportConflicts(DataPackage dPkg, Authentication id) throws Exception;
}
